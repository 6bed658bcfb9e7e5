/*
 * Unchecked exception for a book id that cannot be parsed; the one-argument constructor appends
 * the offending id to the fixed message.
 */
package com.amazon.kindlestore.utils.exception;

public class MalformedBookIdException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final String exceptionMessage = "Unable to parse bookId because it's malformed";

	public MalformedBookIdException()
	{
		super(exceptionMessage);
	}
	
	public MalformedBookIdException(String info)
	{
		super(exceptionMessage + "  for given id: " + info);
	}
	
}
