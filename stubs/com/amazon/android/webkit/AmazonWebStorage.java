/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.webkit.WebStorage;

public class AmazonWebStorage {
    private final AmazonCacheManager cacheManager;

    public AmazonWebStorage(AmazonCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /** Web storage and the application cache. */
    public void deleteAllData() {
        WebStorage.getInstance().deleteAllData();
        cacheManager.deleteAll();
    }
}
