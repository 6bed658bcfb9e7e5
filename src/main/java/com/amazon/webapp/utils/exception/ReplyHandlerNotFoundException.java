/*
 * An unchecked exception for a reply handler that could not be found, built from a fixed message
 * plus either a reply target or a wrapped cause.
 */
package com.amazon.webapp.utils.exception;

import com.amazon.webapp.intent.IntentTarget;

public class ReplyHandlerNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final String exceptionMessage = "Unable to find reply handler";

    public ReplyHandlerNotFoundException() {
        super(exceptionMessage);
    }

    /**
     * The target's string form is appended after " for target: ", so its toString decides what the
     * message shows.
     */
    public ReplyHandlerNotFoundException(IntentTarget replyTarget) {
        super(exceptionMessage + " for target: " + replyTarget);
    }

    public ReplyHandlerNotFoundException(Throwable t) {
        super(exceptionMessage, t);
    }
}
