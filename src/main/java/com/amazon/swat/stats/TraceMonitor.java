package com.amazon.swat.stats;

import android.os.Debug;

import com.amazon.webapp.SWATLog;

/** Records Android method traces, stopping automatically after a timeout. */
public class TraceMonitor {
    private static final String LOG_TAG = "SWAT-TraceMon";
    /**
     * Debug.startMethodTracing adds ".trace" to this name.
     */
    private static final String FILE_NAME = "swat";

    /** Limits tracefile size to 75mb. */
    static final int MAX_TRACE_FILESIZE_BYTES = 75 * (1 << 20);

    /** Timeout in milliseconds for how long Android Traceview should record. */
    private static final long TIMEOUT = 15 * 1000;

    /**
     * Read and replaced only from the synchronized public methods, under the class lock.
     */
    private static Thread timeoutThread = null;

    private static class TimeoutThread extends Thread {
        @Override
        public void run() {
            try {
                // Sleeps without holding the lock, then stops tracing unless interrupted first or
                // replaced by a later start.
                Thread.sleep(TIMEOUT);
                synchronized (TraceMonitor.class) {
                    if (timeoutThread == this) {
                        stopMethodTracing();
                    }
                }
            } catch (final InterruptedException ex) {
            }
        }
    }

    private static void startTimeoutThread() {
        // Restarting replaces any pending timeout, so only the latest start's 15 s applies.
        if (timeoutThread != null) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }

        timeoutThread = new TimeoutThread();
        timeoutThread.start();
    }

    private static void stopTimeoutThread() {
        if (timeoutThread != null) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }
    }

    /**
     * Calling again while tracing restarts the timeout.
     */
    public synchronized static void startMethodTracing() {
        SWATLog.d(LOG_TAG, "Beginning method tracing with filename " + FILE_NAME + ".trace");
        Debug.startMethodTracing(FILE_NAME, MAX_TRACE_FILESIZE_BYTES);
        startTimeoutThread();
    }

    public synchronized static void stopMethodTracing() {
        SWATLog.d(LOG_TAG, "Ending method tracing.");
        Debug.stopMethodTracing();
        stopTimeoutThread();
    }
}
