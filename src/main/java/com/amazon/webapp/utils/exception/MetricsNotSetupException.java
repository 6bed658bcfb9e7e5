/*
 * An unchecked exception that carries only a fixed message asking callers to set up metrics before
 * using them.
 */
package com.amazon.webapp.utils.exception;

public class MetricsNotSetupException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The message names the setup method to call as early as possible.
     */
    private static final String exceptionMessage = "Metrics not setup - make sure to call WebAppMetricsCollector.setupMetrics() as early as possible";

    public MetricsNotSetupException() {
        super(exceptionMessage);
    }
}
