package com.amazon.webapp.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.Priority;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.utils.exception.MetricsNotSetupException;

/**
 * Process-wide singleton around the metrics factory. setupInstance must run before getInstance,
 * including the calls made by the nav panel builder.
 */
public class WebAppMetrics
{
    /**
     * volatile so that the unsynchronized read in getInstance sees the instance published by the
     * synchronized setupInstance.
     */
    private static volatile WebAppMetrics instance = null;

    // Notified of every counter and timer metric recorded through this class
    private static WebAppMetricsListener listener = null;

    private static final String LOG_TAG = "SWAT-Metrics";

    private final String metricsProgram;
    private final MetricsFactory metrics;

    private WebAppMetrics(final Context context, String metricsProgram)
    {
        this.metrics = AndroidMetricsFactoryImpl.getInstance(context);
        this.metricsProgram = metricsProgram;
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null stops
     * notifications.
     */
    public static void setListener(WebAppMetricsListener listener)
    {
        WebAppMetrics.listener = listener;
    }

    /**
     * Only the first call's context and program string are used. Later calls return the existing
     * instance and ignore their context.
     */
    public synchronized static WebAppMetrics setupInstance(final Context context)
    {
        if (instance == null)
        {
          String metricsProgram = context.getString(R.string.metricsProgram);
          SWATLog.i(LOG_TAG, "Setting up metrics instance with program " + metricsProgram);
          
          instance = new WebAppMetrics(context, metricsProgram);
        }
        
        return instance;
    }

    public static WebAppMetrics getInstance()
    {
        if (instance == null)
        {
            // Thrown instead of creating the instance here, because creating it needs a Context.
            throw new MetricsNotSetupException();
        }

        return instance;
    }

    /**
     * Incrementing the metrics counter
     * @param source is the calling page
     * @param metricName is the specific action used to identify the metric
     */
    public void incrementMetricCounter(String source, String metricName)
    {
        // The overloads without a logLevel use Log.INFO, which getPriority maps to NORMAL.
        incrementMetricCounter(Log.INFO, source, metricName);
    }
    
    /**
     * Incrementing the metrics counter
     * @param source is the calling page
     * @param metricName is the specific action used to identify the metric
     * @param value to increment the counter with
     */
    public void incrementMetricCounter(String source, String metricName, int value)
    {
        incrementMetricCounter(Log.INFO, source, metricName, value);
    }

    /**
     * Incrementing the metrics counter
     * @param source is the calling page
     * @param metricName is the specific action used to identify the metric
     * @param value to increment the counter with
     * @param logLevel - i.e. what kind of metric this is - maps to a priority
     */
    public void incrementMetricCounter(int logLevel, String source, String metricName, int value)
    {
        // Each call creates and records its own event under the configured program, with the
        // source as the event's source.
        MetricEvent metric = metrics.createConcurrentMetricEvent(metricsProgram, source);
        metric.incrementCounter(metricName, value);
        Priority priority = getPriority(logLevel);
        metrics.record(metric, priority);
        if (listener != null)
          listener.onCounterMetricEventReceived(metric);
    }

    /**
     * Incrementing the metrics counter
     * @param source is the calling page
     * @param metricName is the specific action used to identify the metric
     * @param logLevel - i.e. what kind of metric this is - maps to a priority
     */
    public void incrementMetricCounter(int logLevel, String source, String metricName)
    {
      incrementMetricCounter(logLevel, source, metricName, 1);
    }
    
    /**
     * Nothing is recorded here. The event is recorded only when it is passed to stopTimer with the
     * same metric name.
     */
    public MetricEvent startTimer(String source, String metricName)
    {
        MetricEvent timer = metrics.createConcurrentMetricEvent(metricsProgram, source);
        timer.startTimer(metricName);

        return timer;
    }

    /**
     * Stops a Timer that was passed into this method.
     * @param timer the {@link MetricEvent} to use to stop the 'timer' with.
     * @param startTimerMetricFieldName Exact name used to identify the 'startTimer' field
     * that should be stopped by this {@link MetricEvent} as a string
     * @param logLevel Logging level associated with the timer metric log.
     */
    public void stopTimer(int logLevel, MetricEvent timer, String startTimerMetricFieldName)
    {
        // The field name must match the one given to startTimer for this event.
        timer.stopTimer(startTimerMetricFieldName);
        Priority priority = getPriority(logLevel);
        metrics.record(timer, priority);
        if (listener != null)
          listener.onTimerMetricEventReceived(timer);
    }

    /**
     * Stops a Timer that was passed into this method.
     * @param timer the {@link MetricEvent} to use to stop the 'timer' with.
     * @param startTimerMetricFieldName Exact name used to identify the 'startTimer' field
     * that should be stopped by this {@link MetricEvent} as a string
     */
    public void stopTimer(MetricEvent timer, String startTimerMetricFieldName)
    {
        stopTimer(Log.INFO,timer,startTimerMetricFieldName);
    }
   
    /**
     * Record metrics timer
     * @param source  Metrics that tracks the source
     * @param metricName need to map to action
     * @param time to add for the timer
     */
    public void recordTimer(String source, String metricName, long time)
    {
        recordTimer(Log.INFO, source, metricName, time);
    }

    /**
     * Record metrics timer
     * @param source  Metrics that tracks the source
     * @param metricName need to map to action
     * @param time to add for the timer
     * @param logLevel metrics logging level
     */
    public void recordTimer(int logLevel, String source, String metricName, long time)
    {
        // Unlike the counter and stopTimer paths, this path does not notify the listener.
        MetricEvent timer = metrics.createConcurrentMetricEvent(metricsProgram, source);
        timer.addTimer(metricName, time);
        Priority priority = getPriority(logLevel);
        metrics.record(timer, priority);
    }

    @Override
    public String toString()
    {
        return "WebAppMetricsCollector [metricsProgram=" + metricsProgram + ", metrics=" + metrics + "]";
    }

    private Priority getPriority(int logLevel)
    {
      // Any level other than WARN or ERROR, including negative or unknown values, yields NORMAL.
      Priority priority = Priority.NORMAL;
      switch(logLevel)
      {
        // Warning and error levels are recorded with high priority, everything else with normal priority
        case Log.INFO:
          priority = Priority.NORMAL;
          break;
        case Log.WARN:
          priority = Priority.HIGH;
          break;
        case Log.ERROR:
          priority = Priority.HIGH;
          break;
        default:
          priority = Priority.NORMAL;
          break;
      }
      return priority;
    }
}
