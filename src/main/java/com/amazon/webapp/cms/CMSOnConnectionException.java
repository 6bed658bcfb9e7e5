package com.amazon.webapp.cms;

/**
 * Exception stating that the CMS service could not connect, rethrown as a RuntimeException.
 *
 */
public class CMSOnConnectionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor to send a arbitrary Throwable.
     * @param cause the actual exception thrown
     */
    public CMSOnConnectionException(final Throwable cause) {
        // String.valueOf prints "null" when the cause has no cause of its own, for example "... |
        // Cause: null".
        super("CMS Server onConnectException, rethrowing as RuntimeException per CMS API" +
                " | Message: " + cause.getMessage() +
                " | Cause: " + String.valueOf(cause.getCause()), cause);
    }

}
