/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

public class SortableName {
    private final String name;
    private final String sortKey;
    private final String locale;

    public SortableName(String name, String sortKey, String locale) {
        this.name = name;
        this.sortKey = sortKey;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }
}
