/*
 * Holds the global jiffy totals read from /proc/stat. getCpuUsage returns the busy time, for
 * example total 1000 and idle 800 give 200.
 */
package com.amazon.swat.stats;

public class CpuStat {
    private final long cpuTotal;
    private final long cpuIdle;

    public CpuStat(final long cpuTotal, final long cpuIdle) {
        this.cpuTotal = cpuTotal;
        this.cpuIdle = cpuIdle;
    }

    public long getCpuTotal() {
        return this.cpuTotal;
    }

    public long getCpuIdle() {
        return this.cpuIdle;
    }

    public long getCpuUsage() {
        return cpuTotal - cpuIdle;
    }
}
