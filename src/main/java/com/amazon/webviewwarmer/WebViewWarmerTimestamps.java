package com.amazon.webviewwarmer;

import android.content.Context;

/**
 * Interface providing access to the WebView Warmer's timestamp
 *
 */
public interface WebViewWarmerTimestamps {

    /**
     * Retreive the last refreshed WebView Warmer timestamp
     *
     * @param context
     *        Android <code>Context</code>
     * @return
     *        The last refreshed timestamp
     */
    long getLastRefreshTimestamp(Context context);

    /**
     * Update the last refreshed timestamp
     *
     * @param context
     *        Android <code>Context</code>
     */
    void updateLastRefreshedTimestamp(Context context);

    /**
     * Reset the last refreshed timestamp to never refreshed
     *
     * @param context
     *        Android <code>Context</code>
     */
    void resetLastRefreshedTimestamp(Context context);

}
