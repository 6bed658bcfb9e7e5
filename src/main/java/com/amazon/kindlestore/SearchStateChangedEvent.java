/*
 * Immutable pair of the previous and current search states, as text, that
 * SearchStateChangeListener serializes to JSON for its native event.
 */
package com.amazon.kindlestore;

public class SearchStateChangedEvent 
{
	private final String previousState;
	private final String currentState;
	
	public SearchStateChangedEvent(String previousState, String currentState)
	{
		this.previousState = previousState;
		this.currentState = currentState;
	}

	public String getPreviousState() {
		return previousState;
	}

	public String getCurrentState() {
		return currentState;
	}
	

}
