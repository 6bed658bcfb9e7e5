/*
 * Unchecked exception for an absent storefront context value; both constructors use the same fixed
 * message, and one also keeps a cause.
 */
package com.amazon.kindlestore.utils.exception;

public class MissingStorefrontContextValueException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final String exceptionMessage = "No storefront context value found";

	public MissingStorefrontContextValueException()
	{
		super(exceptionMessage);
	}
	
	public MissingStorefrontContextValueException(Throwable cause)
	{
		super(exceptionMessage, cause);
	}
}
