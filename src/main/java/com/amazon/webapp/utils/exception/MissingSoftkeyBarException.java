/*
 * An unchecked exception with no cause, carrying only a fixed message about a softkey bar that
 * could not be found.
 */
package com.amazon.webapp.utils.exception;

public class MissingSoftkeyBarException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the class shape stays
     * the same.
     */
    private static final long serialVersionUID = -7784244648269709164L;
    private static final String exceptionMessage = "Unable to find sofkeybar!!!";

    public MissingSoftkeyBarException() {
        super(exceptionMessage);
    }
}
