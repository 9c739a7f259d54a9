/*
 * Turns a player event name into a call on one of seven protected hooks, each empty here, so a
 * subclass overrides only the events it cares about.
 */
package com.valbedex.arnage.common.Listener;

public abstract class AbstractFreewheelPlayerEventListener {

    public void dispatch(String event, Object data) {
		
		// Matching is exact and case-sensitive: a name not listed calls no hook, and a null name
		// throws NullPointerException from the string switch.
		switch (event) {
		case "created":
			created(data);
			break;

		case "loaded":
			loaded(data);
			break;

		case "playing":
			playing(data);
			break;

		case "paused":
			paused(data);
			break;

		case "ended":
			ended(data);
			break;

		case "closed":
			closed(data);
			break;

		case "error":
			error(data);
			break;

		}
		
	}
	
	protected void created(Object data) {
		
	}

	protected void loaded(Object data) {
		
	}

	protected void playing(Object data) {
		
	}

	protected void paused(Object data) {
		
	}

	protected void ended(Object data) {
		
	}

	protected void closed(Object data) {
		
	}

	protected void error(Object data) {
		
	}
	
}
