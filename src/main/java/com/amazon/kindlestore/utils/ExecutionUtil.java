/*
 * Waits on background work and records how each wait ended as a timer metric. call runs a Callable
 * and never throws: it returns the result, or null on any exception. It always submits a metric
 * named after the caller's name plus a suffix (_SUCCESS, _TIMED_OUT, _FAILURE or
 * _FAILURE_UNKNOWN), with the elapsed milliseconds as the value. The getResult variants wrap
 * Future.get in such a Callable. Metric recording runs on the shared application thread pool so it
 * does not delay the caller.
 */
package com.amazon.kindlestore.utils;

import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ExecutionUtil {

    private static final String LOG_TAG = "SWAT-ExcutnUtil";

    private static final String TIMED_OUT = "_TIMED_OUT";

    private static final String FAILURE = "_FAILURE";

    private static final String FAILURE_UNKNOWN = "_FAILURE_UNKNOWN";

    private static final String SUCCESS = "_SUCCESS";

    public static final long DEFAULT_TIMEOUT_MILLIS = 3000;

    public static final long DEFAULT_LONG_TIMEOUT_MILLIS = 5000;

    /**
     * The finally block also runs after a successful return, so success is recorded as well; e.g.
     * metricName "price" timing out after 3000 ms records "price_TIMED_OUT" with roughly 3000.
     */
    @Nullable
    public static <T> T call(@Nonnull final Callable<T> callable, @Nonnull final String metricName) {
        final long startTimeMillis = System.currentTimeMillis();
        String metricToRecord = SUCCESS;

        try {
            return callable.call();
        }
        catch (final TimeoutException e) {
            SWATLog.w(LOG_TAG, "Timed out trying to get result for the future. Returning null.");
            metricToRecord = TIMED_OUT;
        }
        catch (final InterruptedException e) {
            SWATLog.e(LOG_TAG, "Caught interrupted exception attempting to retrieve result. Error msg : "
                    + e.getMessage());
            metricToRecord = FAILURE;
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so code further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        catch (final ExecutionException e) {
            SWATLog.e(LOG_TAG, "Caught execution exception attempting to retrieve result. Error msg : "
                    + e.getMessage());
            metricToRecord = FAILURE;
        }
        catch (final Exception e) {
            SWATLog.e(LOG_TAG, "Caught unhandled exception attempting to retrieve result. Error msg : " +
                    e.getMessage());
            metricToRecord = FAILURE_UNKNOWN;
        }
        finally {
            final long duration = System.currentTimeMillis() - startTimeMillis;
            recordMetricAsync(metricName + metricToRecord, duration);
        }

        return null;
    }

    /**
     * Returns the pool's Future so a caller may wait for the metric to be written; the metric is
     * otherwise fire-and-forget.
     */
    @Nonnull
    public static Future<?> recordMetricAsync(@Nonnull final String metricName, final long value) {
        return SWATApplication.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                recordMetric(metricName, value);
            }
        });
    }

    /**
     * Swallows any metrics failure and reports it only through the false return value and a
     * warning.
     */
    public static boolean recordMetric(@Nonnull final String metricName, final long value) {
        boolean result = true;
        try {
            WebAppMetrics.getInstance().recordTimer(LOG_TAG, metricName, value);
        }
        catch (final Exception e) {
            result = false;
            SWATLog.w(LOG_TAG, "Caught exception attempting to recordTime for metric " + metricName
                    + " with value : " + value + " Error msg : " + e.getMessage());
        }
        return result;
    }

    /**
     * Basic pattern for calling off thread work and returning result. Record metrics for success as well as failures.
     * This version is used if the result may be null.
     *
     * @param future The future from the submitted callable.
     * @param metricName The name of the metric to record. The metric name will be this with Success/Failure/Timed out
     *          attached.
     * @param timeoutMillis The timeout to wait for the future to return.
     * @return the result or null.
     */
    @Nullable
    public static <T> T getResult(@Nonnull final Future<T> future, @Nonnull final String metricName,
            final long timeoutMillis) {
        // The future is not cancelled on timeout, so it keeps running and can be waited on again.
        return call(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
            }
        }, metricName);
    }

    @Nullable
    public static <T> T getResultBlocking(@Nonnull final Future<T> future, @Nonnull final String metricName) {
        // Without a timeout, _TIMED_OUT is never recorded and the caller can block indefinitely.
        return call(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return future.get();
            }
        }, metricName);
    }

    /**
     * Uses the 3000 ms DEFAULT_TIMEOUT_MILLIS.
     */
    @Nullable
    public static <T> T getResult(@Nonnull final Future<T> future, @Nonnull final String metricName) {
        return getResult(future, metricName, DEFAULT_TIMEOUT_MILLIS);
    }

    /**
     * Waits on the same future up to numOfRetries times, each for 3000 ms, and stops at the first
     * non-null result; each attempt records its own metric. With 3 retries and a future finishing
     * at 7 s, two timeouts are followed by a result. A future that fails or yields null ends every
     * attempt at once, and numOfRetries of zero or less returns null without waiting.
     */
    @Nullable
    public static <T> T getResultRetryable(@Nonnull final Future<T> future, @Nonnull final String metricName,
            int numOfRetries) {

        T result = null;

        for (int i = 0; i < numOfRetries; ++i) {
            result = getResult(future, metricName);

            if (result != null) {

                break;
            }
        }

        return result;
    }

}
