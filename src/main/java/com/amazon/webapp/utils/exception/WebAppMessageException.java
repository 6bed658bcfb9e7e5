/*
 * An unchecked exception that wraps the cause of a failed webapp message parse under one fixed
 * message.
 */
package com.amazon.webapp.utils.exception;

public class WebAppMessageException extends RuntimeException {

    private static final String exceptionMessage = "Unable to parse webapp message";
    private static final long serialVersionUID = 1L;

    public WebAppMessageException(Throwable t) {
        super(exceptionMessage, t);
    }
}
