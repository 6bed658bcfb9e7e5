/*
 * Unchecked exception that wraps a failure to build a critical UI component under one fixed
 * message.
 */
package com.amazon.webapp;

public class CriticalUIException extends RuntimeException {

	/**
	 * Typical serial version
	 */
	private static final long serialVersionUID = 1L;
	
	private static final String errorMessage = "Cannot generage critical UI component!";

	public CriticalUIException(Throwable throwable) {
		super(errorMessage, throwable);
	}
}
