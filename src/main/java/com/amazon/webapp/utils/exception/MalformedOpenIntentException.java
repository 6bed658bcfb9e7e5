/*
 * An unchecked exception for a malformed open call; its constructors combine the fixed message
 * with an optional intent description and an optional wrapped cause.
 */
package com.amazon.webapp.utils.exception;

import android.content.Intent;

public class MalformedOpenIntentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final String exceptionMessage = "Webapp received a malformed open call";

    public MalformedOpenIntentException() {
        super(exceptionMessage);
    }

    /**
     * The intent is joined by string concatenation, so its toString decides the text, and a null
     * intent prints as "null" rather than failing.
     */
    public MalformedOpenIntentException(Intent intent) {
        super(exceptionMessage + " in intent: " + intent);
    }

    public MalformedOpenIntentException(Throwable t) {
        super(exceptionMessage, t);
    }

    public MalformedOpenIntentException(Throwable t, Intent intent) {
        super(exceptionMessage + " in intent: " + intent, t);
    }
}
