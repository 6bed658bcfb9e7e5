/*
 * Base class for polling monitors. start records startTime and launches one background thread that
 * calls the subclass's readStat about every 100 ms. Polling ends when maxReadingTime (15 s by
 * default) has passed or stop interrupts the thread. The thread then calls the callback's onFinish
 * and clears its own field, so the monitor can be started again. Subclasses read context,
 * startTime and usageCallback from their readStat.
 */
package com.amazon.swat.stats;

import android.content.Context;

/**
 * Abstract layer for all stat monitors. Provides functionality for starting, stopping,
 * recording, and persisting statistics when monitoring is complete.
 */
public abstract class StatMonitor {
    private static final int DEFAULT_THREAD_SLEEP_MS = 100;
    private static final int DEFAULT_MAX_READING_TIME = 15 * 1000;
    protected final Context context;
    protected final int maxReadingTime;
    protected long startTime;
    protected StatUsageCallback<?> usageCallback;
    /**
     * Volatile because both the polling thread, which clears it, and stop, which reads it, touch
     * it without holding a common lock.
     */
    private volatile Thread monitor;

    public StatMonitor(final Context context) {
        this(context, DEFAULT_MAX_READING_TIME);
    }

    public StatMonitor(final Context context, final int maxReadingTime) {
        this.context = context;
        this.maxReadingTime = maxReadingTime;
    }

    public synchronized void start() {
        // Only one polling thread may run at a time. The field becomes null again only when the
        // previous run ends.
        if (monitor != null) {
            throw new RuntimeException("Monitor has already been started.");
        }
        // Set before the thread starts, so the timeout check and the callback offsets both count
        // from this moment.
        startTime = System.currentTimeMillis();

        monitor = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final long elapsedTime = System.currentTimeMillis() - startTime;
                        // With the defaults, that allows at most about 150 readings, fewer when
                        // readStat itself is slow.
                        if (elapsedTime >= maxReadingTime) {
                            break;
                        }
                        readStat();
                        // An interrupt during the sleep ends the loop at once. An interrupt during
                        // readStat leaves the interrupt flag set, so this sleep throws
                        // immediately.
                        Thread.sleep(DEFAULT_THREAD_SLEEP_MS);
                    }
                } catch (final InterruptedException ex) {
                    // Stopped early; fall through to finish.
                } finally {
                    if (usageCallback != null) {
                        // Runs on the polling thread after both a timeout and a stop.
                        usageCallback.onFinish();
                    }
                    monitor = null;
                }
            }
        };
        monitor.start();
    }

    protected abstract void readStat();

    public synchronized void stop() {
        // Read once: the monitor thread clears the field when its run ends.
        final Thread current = monitor;
        if (current != null) {
            current.interrupt();
        }
    }

    /**
     * The subclasses override this to reject callbacks of the wrong type before storing them.
     */
    public <T extends StatUsageCallback<?>> void setUsageCallback(final T usageCallback) {
        this.usageCallback = usageCallback;
    }
}
