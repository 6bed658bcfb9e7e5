/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.content.Context;
import android.webkit.CookieManager;

public class AmazonCookieSyncManager {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public void sync() {
        if (!initialized) {
            throw new IllegalStateException("AmazonCookieSyncManager.initialize was not called");
        }
        CookieManager.getInstance().flush();
    }
}
