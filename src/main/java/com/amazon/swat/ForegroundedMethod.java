package com.amazon.swat;

/**
 * An Enum to denote common ways for the Storefront to come to the 
 * foreground.
 * 
 */
public enum ForegroundedMethod {
	CREATED(true),
	NEW_ENTRY(true),
	BACKED_IN(true),
	DIALOG_DISMISSED(false),
	SCREEN_ON(false);
	
	/**
	 * True for CREATED, NEW_ENTRY and BACKED_IN, and false for DIALOG_DISMISSED and SCREEN_ON.
	 */
	private final boolean webViewActionRequired;
	
	ForegroundedMethod(boolean webViewActionRequired) {
		this.webViewActionRequired = webViewActionRequired;
	}
	
	public boolean isWebViewActionRequired() {
		return webViewActionRequired;
	}
}
