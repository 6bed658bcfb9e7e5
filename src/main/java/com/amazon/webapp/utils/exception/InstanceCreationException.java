/*
 * An unchecked exception for a failed instance creation, carrying the fixed message alone or
 * extended with the implementation class name and a cause.
 */
package com.amazon.webapp.utils.exception;

public class InstanceCreationException extends RuntimeException {
    private static final String exceptionMessage = "Unable to create an instance";
    private static final long serialVersionUID = 1L;

    public InstanceCreationException() {
        super(exceptionMessage);
    }

    /**
     * Appends " of " and the class name, so "X" gives "Unable to create an instance of X".
     */
    public InstanceCreationException(String implClass, Throwable cause) {
        super(exceptionMessage + " of " + implClass, cause);
    }

}
