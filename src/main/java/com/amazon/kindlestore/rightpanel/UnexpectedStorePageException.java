/*
 * Checked exception for a store page name that cannot be matched; both constructors append the
 * offending name to a fixed message prefix.
 */
package com.amazon.kindlestore.rightpanel;

public class UnexpectedStorePageException extends Exception
{
    private static final String exceptionMessage = "Unexpected store page name: ";

    public UnexpectedStorePageException(String state)
    {
        super(exceptionMessage + state);
    }

    public UnexpectedStorePageException(String state, Exception e)
    {
        super(exceptionMessage + state, e);
    }
}
