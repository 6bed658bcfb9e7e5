package com.amazon.swat.stats;

/**
 * T is the per-sample value; offset is milliseconds since start().
 */
public interface StatUsageCallback<T> {
    /** Called whenever a new reading is obtained. */
    public void onUpdate(final long offset, T stat);

    /** Called when the monitor has stopped recording data. */
    public void onFinish();
}
