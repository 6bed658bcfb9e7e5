/*
 * Static helpers that get the default WebKit factory's cookie manager and cookie sync manager,
 * initializing the factory first, and that clear all cookies.
 */
package com.amazon.webapp.webview;

import android.content.Context;

import com.amazon.android.webkit.AmazonCookieManager;
import com.amazon.android.webkit.AmazonCookieSyncManager;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.webapp.SWATLog;

public class SWATCookieManager {
    private static final String LOG_TAG = "SWAT-Cookies";

    public static AmazonCookieManager getAmazonCookieManager(Context context) {
        // Initialization runs before the lookup so the manager comes from a factory that has been
        // set up.
        SWATWebKitFactory.initializeWebKitFactory(context.getApplicationContext());
        return AmazonWebKitFactories.getDefaultFactory().getCookieManager();
    }

    public static AmazonCookieSyncManager getAmazonCookieSyncManager(Context context) {
        SWATWebKitFactory.initializeWebKitFactory(context.getApplicationContext());
        return AmazonWebKitFactories.getDefaultFactory().getCookieSyncManager();
    }

    public static void removeAllCookies(Context context) {
        SWATLog.i(LOG_TAG, "Clearing cookies");
        AmazonCookieManager cm = getAmazonCookieManager(context.getApplicationContext());
        cm.removeAllCookie();
        AmazonCookieSyncManager csm = getAmazonCookieSyncManager(context.getApplicationContext());
        // The sync comes after removal, so the cleared cookie state is what gets synchronized.
        csm.sync();
    }
}
