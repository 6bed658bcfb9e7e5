/*
 * Checked exception for a failed right panel data fetch; the no-argument and wrapping constructors
 * share a fixed message, while the String constructor replaces it.
 */
package com.amazon.kindlestore.rightpanel;

public class RightPanelException extends Exception
{
    private static final String FAILURE_MSG = "Right panel data fetch failed!";

    public RightPanelException()
    {
        super(FAILURE_MSG);
    }

    public RightPanelException(Exception e)
    {
        super(FAILURE_MSG, e);
    }

    public RightPanelException(final String errorMessage)
    {
        super(errorMessage);
    }
}
