/*
 * Holds one MemStat reading: the main process's private dirty memory and the sum over the
 * sandboxed processes, both in kB.
 */
package com.amazon.swat.stats;

public class MemStat {
    private final int appUss;
    private final int sandboxedUss;

    public MemStat(final int appUss, final int sandboxedUss) {
        this.appUss = appUss;
        this.sandboxedUss = sandboxedUss;
    }

    public int getAppUss() {
        return appUss;
    }

    public int getSandboxedUss() {
        return sandboxedUss;
    }
}
