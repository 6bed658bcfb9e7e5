/*
 * Extends IOException, so it is checked and passes through code that already catches IOException;
 * it carries only a fixed message and no cause.
 */
package com.amazon.webapp.utils.exception;

import java.io.IOException;

public class SymLinkCheckException extends IOException {

    private static final long serialVersionUID = 1L;

    private static final String exceptionMessage = "Unable to Determing Symlinknesss!!!";

    public SymLinkCheckException() {
        super(exceptionMessage);
    }
}
