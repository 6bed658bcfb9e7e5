/*
 * A checked exception for JSON that is not in the expected nav panel campaign format, built from
 * the fixed message alone, with a cause, or with a failure reason.
 */
package com.amazon.webapp.utils.exception;

public class NavPanelBuilderException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final String exceptionMessage = "JSON was not in the expected format for NavPanelCampaign, reference: KS28982.";

    public NavPanelBuilderException() {
        super(exceptionMessage);
    }

    public NavPanelBuilderException(Throwable t) {
        super(exceptionMessage, t);
    }

    /**
     * For reason "x", the message is the fixed text followed by ";Failure cause: x".
     */
    public NavPanelBuilderException(String failureReason) {
        super(String.format("%s;Failure cause: %s", exceptionMessage, failureReason));
    }

}
