/*
 * An unchecked exception for a webapp target that could not be found, whose fixed message can be
 * extended with a target name, an intent, or a wrapped cause.
 */
package com.amazon.webapp.utils.exception;

import android.content.Intent;

public class TargetNotFoundException extends RuntimeException {

    private static final String exceptionMessage = "Unable to find webapp target specified";
    private static final long serialVersionUID = 1L;

    public TargetNotFoundException() {
        super(exceptionMessage);
    }

    public TargetNotFoundException(String target) {
        super(exceptionMessage + "  for target: " + target);
    }

    /**
     * The intent's string form follows " in intent: ", so a null intent prints as "null".
     */
    public TargetNotFoundException(Intent intent) {
        super(exceptionMessage + " in intent: " + intent);
    }

    public TargetNotFoundException(Throwable t) {
        super(exceptionMessage, t);
    }
}
