package com.amazon.kindlestore.server;

/**
 * An exception class for signaling a failure of a nav panel fetch
 */
public class NavPanelDataFetchException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String FAILURE_MSG = "Nav Panel Data fetch failed!";
	
	public NavPanelDataFetchException(){
		super(FAILURE_MSG);
	}
	public NavPanelDataFetchException(Exception e){
		super(FAILURE_MSG, e);
	}	
	
	/**
	 * Uses the caller's message as given instead of the default failure message.
	 */
	public NavPanelDataFetchException(String errorMessage) {
    super(errorMessage);
  }
}
