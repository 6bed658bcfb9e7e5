/*
 * Stand-in for the device's metrics service (com.amazon.client.metrics), which cannot be had here:
 * recorded events are kept in memory.
 */
package com.amazon.client.metrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final AndroidMetricsFactoryImpl INSTANCE = new AndroidMetricsFactoryImpl();
    private final List<MetricEvent> recorded = new ArrayList<MetricEvent>();

    public static MetricsFactory getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public synchronized void record(MetricEvent event, Priority priority) {
        recorded.add(event);
    }

    public static synchronized List<MetricEvent> getRecorded() {
        return new ArrayList<MetricEvent>(INSTANCE.recorded);
    }
}
