package com.amazon.kindlestore;

/**
 * Method name constants; each value is its field name in camel case.
 */
public class Methods {
	
	/**
	 * Check what books are on the device right now
	 */
	public final static String CHECK_TODO = "checkTodo";
	
	/**
	 * The main KindleStore view for 
	 * a single item, with the Acquisition dialog
	 */
	public final static String OPEN_BOOK = "openBook";
	
	/**
	 * Indicates which book is on the device
	 */
	public final static String BOOK_STATUS = "bookStatus";
	
}
