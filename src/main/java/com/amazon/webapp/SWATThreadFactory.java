/*
 * Creates plain threads named from a shared atomic counter, so the pool's threads read
 * SWAT-pool-1, SWAT-pool-2 and so on.
 */
package com.amazon.webapp;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of the application's pool.
 */
public class SWATThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "SWAT-pool-" + count.incrementAndGet());
    }
}
