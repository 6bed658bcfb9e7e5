/*
 * A checked exception for a failure to create a dialog; every message starts with the same fixed
 * text, either alone with a wrapped cause or followed by a class name and reason.
 */
package com.amazon.webapp.utils.exception;

public class DialogNotCreatedException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final String exceptionMessage = "Unable to create Dialog";

    public DialogNotCreatedException(Throwable t) {
        super(exceptionMessage, t);
    }

    /**
     * For example, class "Foo" and reason "bar" give "Unable to create Dialog Foo:bar".
     */
    public DialogNotCreatedException(String className, String failureReason) {
        super(String.format("%s %s:%s", exceptionMessage, className, failureReason));
    }

}
