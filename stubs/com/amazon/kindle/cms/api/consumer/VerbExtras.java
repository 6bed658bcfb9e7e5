/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api.consumer), which
 * cannot be had here: reads the in-memory library of the com.amazon.kindle.cms.api stand-in.
 */
package com.amazon.kindle.cms.api.consumer;

import com.amazon.kindle.cms.api.VerbExtrasInterface;

public class VerbExtras implements VerbExtrasInterface {
    private final long startTime;
    private final String sourceName;

    public VerbExtras(long startTime, String sourceName) {
        this.startTime = startTime;
        this.sourceName = sourceName;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }
}
