/*
 * Metrics listener that keeps the host activity's browser host but handles neither timer nor
 * counter metric events: both callbacks are empty, so received events are dropped.
 */
package com.amazon.kindlestore.metrics;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindlestore.BrowserHost;
import com.amazon.kindlestore.KindleStoreActivity;
import com.amazon.webapp.metrics.WebAppMetricsListener;

/**
 * Custom metrics listener for KindleStore
 */
public class KindleStoreMetricsListener implements WebAppMetricsListener {

    private final String LOG_TAG = "SWAT-KS-Metrics";

    private final BrowserHost browserHost;

    public KindleStoreMetricsListener(KindleStoreActivity hostActivity) {
        // The browser host is read once here and the field is never refreshed afterwards.
        this.browserHost = hostActivity.getBrowserHost();
    }

    @Override
    public void onTimerMetricEventReceived(MetricEvent metricEvent) {
    }

    @Override
    public void onCounterMetricEventReceived(MetricEvent metricEvent) {
    }
}
