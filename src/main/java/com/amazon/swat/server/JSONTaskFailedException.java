package com.amazon.swat.server;

import com.amazon.webapp.SWATLog;

/**
 * 
 * Represents an Unchecked Exception that occurs when
 * a JSONTaks fails. Otherwise, the original Exception
 * is typically encapsulated.
 * 
 */
public class JSONTaskFailedException extends RuntimeException {
	
	private final static String MESSAGE = "Unable to complete JSONTask";
	private final static long serialVersionUID = 1L;
	
	/**
	 * Logging happens in the constructor, so every instance is logged under the caller's tag
	 * whether or not it is thrown.
	 */
	public JSONTaskFailedException(String tag, Exception ex) {
		super(MESSAGE, ex);		
		SWATLog.e(tag, MESSAGE, ex);
	}
}
