/*
 * Persists the warmer's last-refresh time as epoch milliseconds under one key in a private
 * SharedPreferences file. The getter reads the value, and the two writers either stamp the current
 * time or store 0. 0 also serves as the "never refreshed" marker.
 */
package com.amazon.webviewwarmer;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.webapp.SWATLog;

/**
 * Class storing the timestamps related to the WebView warmer information in Android's <code>SharedPreferences</code>
 * for persistence.
 */
public class AndroidWebViewWarmerTimestamps implements WebViewWarmerTimestamps {
    public static final String LAST_UPDATED_TIMESTAMP = "lastUpdatedTS";
    public static final String WEBAPP_WARMER_SERVICE = "webappWarmerService";
    public static final String LOG_TAG = "SWAT-WebViewWarmTS";

    @Override
    public long getLastRefreshTimestamp(Context context) {
        // The default of 0L equals WebViewWarmerAdvisor.NEVER_REFRESHED, so a missing key reads as
        // never refreshed.
        SharedPreferences sharedPreferences = context.getSharedPreferences(WEBAPP_WARMER_SERVICE, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(LAST_UPDATED_TIMESTAMP, 0L);
    }

    @Override
    public synchronized void updateLastRefreshedTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WEBAPP_WARMER_SERVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Wall-clock time, so a later clock change can leave a stored value in the future, which
        // the advisor handles by calling reset.
        long value = System.currentTimeMillis();
        SWATLog.d(LOG_TAG, "Setting last referesh ts to " + value);

        editor.putLong(LAST_UPDATED_TIMESTAMP, value);
        // apply() commits to disk asynchronously, while synchronized only serializes the writers;
        // reads are not locked.
        editor.apply();
    }

    @Override
    public synchronized void resetLastRefreshedTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(WEBAPP_WARMER_SERVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        SWATLog.d(LOG_TAG, "Resetting last referesh ts to 0");

        // Storing 0 makes the advisor's next non-HARD check treat the warmer as never refreshed
        // and allow a prefetch.
        editor.putLong(LAST_UPDATED_TIMESTAMP, 0L);
        editor.apply();
    }
}
