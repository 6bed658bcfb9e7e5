/*
 * Exception for a failure while preparing an outgoing request; the two-argument form always uses
 * the fixed MESSAGE and wraps ex as the cause.
 */
package com.amazon.kindlestore.server.exception;

public class ExternalServiceRequestSetupException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final String MESSAGE = "Unable to complete set up required to make the get request";

    /**
     * The logTag argument is not stored or added to the message.
     */
    public ExternalServiceRequestSetupException(final String logTag, final Exception ex) {
        super(MESSAGE, ex);
    }

    public ExternalServiceRequestSetupException(String message) {
        super(message);
    }

    public ExternalServiceRequestSetupException() {

    }

}
