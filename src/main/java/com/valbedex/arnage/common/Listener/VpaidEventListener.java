/*
 * Routes ad event names to protected hooks, one per name, so a subclass reacts to ad events by
 * overriding only the hooks it needs. Every hook is empty here, and dispatch passes the payload on
 * unchanged.
 */
package com.valbedex.arnage.common.Listener;

public abstract class VpaidEventListener {

	public void dispatch(String event, Object data) {

		// Matching is exact and case-sensitive, and the names mix cases: "AdLoaded" starts upper
		// case while "adComplete" and "adPaused" start lower case, so a caller must send each name
		// in exactly this form. A name not listed calls nothing, and a null name throws
		// NullPointerException.
		switch (event) {
		case "AdLoaded":
			adLoaded(data);
			break;

		case "AdStarted":
			adStarted(data);
			break;

		case "AdStopped":
			adStopped(data);
			break;

		case "AdSkipped":
			adSkipped(data);
			break;

		case "AdSkippableStateChange":
			adSkippableStateChange(data);
			break;

		case "AdLinearChange":
			adLinearChange(data);
			break;

		case "AdRemainingTimeChange":
			adRemainingTimeChange(data);
			break;

		case "AdDurationChange":
			adDurationChange(data);
			break;

		case "AdVolumeChange":
			adVolumeChange(data);
			break;

		case "AdImpression":
			adImpression(data);
			break;

		case "AdVideoStart":
			adVideoStart(data);
			break;

		case "AdVideoFirstQuartile":
			adVideoFirstQuartile(data);
			break;

		case "AdVideoMidpoint":
			adVideoMidpoint(data);
			break;

		case "AdVideoThirdQuartile":
			adVideoThirdQuartile(data);
			break;

		case "AdVideoComplete":
			adVideoComplete(data);
			break;

		case "adComplete":
			adComplete(data);
			break;

		case "adSlotComplete":
			adSlotComplete(data);
			break;

		case "adPaused":
			adPaused(data);
			break;

		case "adPlaying":
			adPlaying(data);
			break;

		case "AdError":
			adError(data);
			break;

		// This is the only case whose hook name differs from its event name: "adsComplete" calls
		// allAdsDone.
		case "adsComplete":
			allAdsDone(data);
			break;

		case "NoAd":
			noAd(data);
			break;

		}

	}
	
	/**
	 * Each hook receives data exactly as passed to dispatch, which may be null, so overriding code
	 * must check and cast it itself.
	 */
	protected void adLoaded(Object data) {

	}

	protected void adStarted(Object data) {
	
	}

	protected void adStopped(Object data) {
		
	}

	protected void adSkipped(Object data) {
	
	}

	protected void adSkippableStateChange(Object data) {
	
	}

	protected void adLinearChange(Object data) {
	
	}

	protected void adRemainingTimeChange(Object data) {

	}

	protected void adDurationChange(Object data) {
		
	}

	protected void adVolumeChange(Object data) {
	
	}

	protected void adImpression(Object data) {
	
	}

	protected void adVideoStart(Object data) {
	
	}

	protected void adVideoFirstQuartile(Object data) {
		
	}

	protected void adVideoMidpoint(Object data) {
		
	}

	protected void adVideoThirdQuartile(Object data) {
		
	}

	protected void adVideoComplete(Object data) {
	
	}

	protected void adComplete(Object data) {
		
	}

	protected void adSlotComplete(Object data) {
		
	}

	protected void adPaused(Object data) {
		
	}

	protected void adPlaying(Object data) {
		
	}

	protected void adError(Object data) {
		
	}

	protected void allAdsDone(Object data) {
		
	}

	protected void noAd(Object data) {
		
	}

}
