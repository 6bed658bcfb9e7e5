/*
 * Stand-in for the device's metrics service (com.amazon.client.metrics), which cannot be had here:
 * an event keeps its counters and timers, and shows them when recorded.
 */
package com.amazon.client.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class MetricEvent {
    private final String program;
    private final String source;
    private final Map<String, Double> counters = new HashMap<String, Double>();
    private final Map<String, Long> timers = new HashMap<String, Long>();
    private final Map<String, Long> started = new HashMap<String, Long>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public synchronized void incrementCounter(String name, double value) {
        Double old = counters.get(name);
        counters.put(name, (old == null ? 0 : old) + value);
    }

    public synchronized void startTimer(String name) {
        started.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized void stopTimer(String name) {
        Long start = started.remove(name);
        if (start != null) {
            addTimer(name, SystemClock.elapsedRealtime() - start);
        }
    }

    public synchronized void addTimer(String name, long millis) {
        timers.put(name, millis);
    }

    @Override
    public synchronized String toString() {
        return program + "/" + source + " counters=" + counters + " timers=" + timers;
    }
}
