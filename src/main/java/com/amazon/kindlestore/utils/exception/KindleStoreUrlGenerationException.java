/*
 * Checked exception for failed store URL generation: callers must catch or declare it, and every
 * constructor starts its message with the same fixed text.
 */
package com.amazon.kindlestore.utils.exception;

public class KindleStoreUrlGenerationException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String exceptionMessage = "Unable to generate kindle store URL";
	
	public KindleStoreUrlGenerationException()
	{
		super(exceptionMessage);
	}

	public KindleStoreUrlGenerationException(String info)
	{
		// Note the two spaces before "for destination:"; the (info, cause) form shares this
		// layout, while the two-string form builds its message with String.format.
		super(exceptionMessage + "  for destination: " + info);
	}
	
	public KindleStoreUrlGenerationException(String urlType, String info)
	{
		super(String.format("%s for destination %s: %s", exceptionMessage, urlType, info));
	}
	
	public KindleStoreUrlGenerationException(Throwable cause)
	{
		super(exceptionMessage, cause);
	}

	public KindleStoreUrlGenerationException(String info, Throwable cause)
	{
		super(exceptionMessage + "  for destination: " + info, cause);
	}

}
