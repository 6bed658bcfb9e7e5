package com.amazon.webapp.jscommunication;

/**
 * Native host returner is only used by a class that communicates through the native host.
 * For example, permissions.
 *
 */
public interface ReturnHandler {
	/**
	 * returner is a magic class that lets you send return values up back to a calling webapp.
	 * @param nhr the native host returner.
	 */
	void setReturner(NativeHostReturner nhr);
	
	/**
	 * @return the the native host returner
	 */
	NativeHostReturner getReturner();
}
