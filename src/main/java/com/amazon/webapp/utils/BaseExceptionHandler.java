package com.amazon.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.SWATDialog;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.exception.MetricsNotSetupException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Basic Exception handling to log exceptions and emmit the appropriate
 * metrics.
 */
public class BaseExceptionHandler implements ExceptionHandler {

    private static final String METRIC_FATAL_EX = "fatalException";

    private static final String METRIC_EXCEPTION = "exception";

    private final Context context;

    private final String LOG_TAG;

    /**
     * Handles client side exceptions to ensure we correctly log an emmit metrics for them.
     * @param context allows use to show a dialog if needed.
     * @param appName the tag used for logging and as the metrics name for exceptions.
     */
    public BaseExceptionHandler(Context context, String appName) {
        LOG_TAG = appName;
        this.context = context;
    }

    @Override
    public void handleCheckedException(Throwable t, String message) {
        handleCheckedException(t, message, LOG_TAG);
    }

    @Override
    public void handleCheckedException(Throwable t, String message, String logTag) {
        // log it.
        SWATLog.e(logTag, message, t);

        // metrics
        try {
            // Counted under this handler's appName, not the caller's logTag. Before metrics are
            // set up, the count is skipped and only a warning is logged.
            WebAppMetrics.getInstance().incrementMetricCounter(
                    Log.ERROR, // ML
                    LOG_TAG, // PI
                    METRIC_EXCEPTION); // CM
        } catch (MetricsNotSetupException e) {
            SWATLog.w(LOG_TAG,
                    "Metrics were not setup - if this happened at startup this is probably not an issue.");
        }
    }

    @Override
    public void handleUncheckedException(RuntimeException e, String message) {
        handleUncheckedException(e, message, LOG_TAG);
    }

    @Override
    public void handleUncheckedException(RuntimeException e, String message, String logTag) {
        // log it
        SWATLog.e(logTag, message, e);

        // metrics
        try {
            WebAppMetrics.getInstance().incrementMetricCounter(
                    Log.ERROR, // ML
                    LOG_TAG, // PI
                    METRIC_FATAL_EX); // CM
        } catch (MetricsNotSetupException mnse) {
            SWATLog.w(LOG_TAG,
                    "Metrics were not setup - if this happened at startup this is probably not an issue.");
        }

        // if we have an activity, let's build a dialog for the user
        if (context instanceof Activity) {
            SWATDialog.showExitDialog((Activity) context, e.getMessage());
        } else {
            // without an activity, rethrow only in debug builds
            if(BuildConfig.DEBUG) {
                throw e;
            }
        }

    }

    public void handleThreadExecutionException(ExecutionException t, String message, String logTag) {
        // A cause that is not a RuntimeException, a checked exception or an Error, is wrapped.
        RuntimeException re = t.getCause() instanceof RuntimeException
                ? (RuntimeException) t.getCause() : new RuntimeException(t.getCause());
        handleUncheckedException(re, message, logTag);
    }

    public void handleThreadExecutionException(ExecutionException t, String message) {
        handleThreadExecutionException(t, message, LOG_TAG);
    }
    
    public void bubbleException(Exception e, String message) {
        // Wrapping routes a checked exception through the fatal path, where it is counted as
        // fatalException and may show the exit dialog.
        handleUncheckedException(new RuntimeException(e), message);
    }

    public void handleInterruptedException(InterruptedException e, String message, String logTag) {
        // interrupted exceptions are only treated as fatal on the main thread.

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // main thread, this could be bad
            SWATLog.wtf(logTag, "Received an Interrupted Thread failure on the main thread!");
            handleUncheckedException(new RuntimeException(e), message, logTag);
        } else {
            // log
            SWATLog.e(logTag, "Suppressing an Interrupted Thread failure in a background thread: "
                    + message, e);
        }
    }

    public void handleInterruptedException(InterruptedException e, String message) {
        handleInterruptedException(e, message, LOG_TAG);
    }

    public void handleIOException(IOException e, String message,
            String logTag) {
        // IOExceptions are always treated as fatal: they are counted as fatalException, not
        // exception, and may show the exit dialog.
        handleUncheckedException(new RuntimeException(e), message, logTag);
    }

    public void handleIOException(IOException e, String message) {
        handleUncheckedException(new RuntimeException(e), message);
    }
    
}
