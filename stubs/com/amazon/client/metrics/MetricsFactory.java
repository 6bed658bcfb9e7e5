/*
 * Stand-in for the device's metrics service (com.amazon.client.metrics), which cannot be had here.
 */
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event, Priority priority);
}
