/*
 * Declares the player contract page script sees, plus Java-only hooks for listeners, the backing
 * VideoView and the UI activity. Methods marked @JavascriptInterface are the ones a WebView
 * exposes to JavaScript. Listener registration, getVideoView and setUIActivity carry no such mark,
 * so they stay callable from Java only.
 */
package com.valbedex.arnage.common.PlayerAdsManager;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.VideoView;

import com.valbedex.arnage.common.Listener.AbstractFreewheelPlayerEventListener;

public interface IFreewheelPlayer {

	@JavascriptInterface
	public void play();

	@JavascriptInterface
	public void pause();

	@JavascriptInterface
	public float getDuration();

	@JavascriptInterface
	public float getCurrentTime();

	@JavascriptInterface
	public void setSrc(String url);

	@JavascriptInterface
	public void setSrcToTime(String url, float seekTo);

	@JavascriptInterface
	public String getSrc();

	@JavascriptInterface
	public void seek(float seconds);

	@JavascriptInterface
	public String getPlayerState();

	@JavascriptInterface
	public boolean canPlayType(String mimeType);

	@JavascriptInterface
	public float getWidth();

	@JavascriptInterface
	public float getHeight();

	@JavascriptInterface
	public boolean isControlsEnabled();

	@JavascriptInterface
	public void enableControls();

	@JavascriptInterface
	public void disableControls();

	@JavascriptInterface
	public float getVolume();

	@JavascriptInterface
	public void setVolume(float volume);

	@JavascriptInterface
	public void mute(boolean mute);

	@JavascriptInterface
	public boolean isMuted();

	@JavascriptInterface
	public boolean isInstanceOf(String _interface_);
	
	/**
	 * In FreewheelPlayer each registered listener gets every state change, with null data.
	 */
	public void addIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener event);
	public void removeIFreewheelPlayerEventListener(AbstractFreewheelPlayerEventListener event);
	
	/**
	 * Each state carries the lowercase name that getPlayerState returns and that listeners receive
	 * in dispatch. These names match the case labels in AbstractFreewheelPlayerEventListener, so
	 * renaming one breaks the routing.
	 */
	public static enum PlayerState {

		PLAYER_CREATED("created"), 
		PLAYER_LOADED("loaded"), 
		PLAYER_PLAYING("playing"), 
		PLAYER_PAUSED("paused"), 
		PLAYER_ENDED("ended"), 
		PLAYER_CLOSED("closed"), 
		PLAYER_ERROR("error");

		private final String event;

		PlayerState(String event) {
			this.event = event;
		}

		public String getEventName() {
			return this.event;
		}
	}
	
	public VideoView getVideoView();

	/**
	 * Must be set before any call that posts work to the UI thread.
	 */
	public void setUIActivity(Activity UIActivity);

}
