/*
 * An unchecked exception for an attempt to load a target that is not supported, with a fixed
 * message and an optional wrapped cause.
 */
package com.amazon.webapp.utils.exception;

public class UnexpectedOpenTargetException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private static final String exceptionMessage = "Trying to load a non-supported target...";

    public UnexpectedOpenTargetException() {
        super(exceptionMessage);
    }

    public UnexpectedOpenTargetException(Throwable t) {
        super(exceptionMessage, t);
    }
}
