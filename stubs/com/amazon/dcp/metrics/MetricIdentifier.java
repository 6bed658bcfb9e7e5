/*
 * Stand-in for the device's metrics identifiers (com.amazon.dcp.metrics), which cannot be had here.
 */
package com.amazon.dcp.metrics;

public class MetricIdentifier {
    /** Log levels of a metric. */
    public static final class Level {
        public static final int INFO = 4;
        public static final int WARN = 5;
        public static final int ERROR = 6;
    }
}
