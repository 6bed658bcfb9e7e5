/*
 * Receives each counter and stopped-timer event WebAppMetrics records; recordTimer events are not
 * passed on.
 */
package com.amazon.webapp.metrics;

import com.amazon.client.metrics.MetricEvent;

public interface WebAppMetricsListener
{
  void onCounterMetricEventReceived(MetricEvent metric);
  void onTimerMetricEventReceived(MetricEvent timer);
}
