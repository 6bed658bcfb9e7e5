/*
 * An unchecked exception whose message is exactly the text the caller passes in, with no fixed
 * prefix.
 */
package com.amazon.webapp.utils.exception;

public class DemoCategoryNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DemoCategoryNotFoundException(String message) {
        super(message);
    }
}
