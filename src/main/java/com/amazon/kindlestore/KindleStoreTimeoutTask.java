package com.amazon.kindlestore;

import android.util.Log;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATDialog;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManagers;
import com.amazon.webapp.metrics.WebAppMetrics;

/**
 * Checks whether the web app reported itself alive. If not, it shows the exit dialog, clears the
 * webview cache and counts a load failure.
 */
public class KindleStoreTimeoutTask implements Runnable {
    private static final String LOG_TAG = "KS-TimeoutTask";
    private static final String METRIC_WEBAPP_FAILED_TO_LOAD_ERROR = "webappFailedToLoad";

    private final KindleStoreActivity activity;

    private final SWATApplication context;

    public KindleStoreTimeoutTask(final KindleStoreActivity activity, final SWATApplication context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        final boolean isWebAppAlive = context.getStateFlagValue(SWATApplication.IS_WEBAPP_ALIVE);
        SWATLog.i(LOG_TAG , "Check if store is failing to load. Is webapp still alive => " + isWebAppAlive);
        if (!isWebAppAlive) {

            // Show the exit dialog with a blank message so it will show
            // the default error message
            SWATDialog.showExitDialog(activity, "");

            // The cache is cleared through runOnUiThread because WebView methods must be called on
            // the UI thread.
            final AmazonWebView webview = activity.getActivityWebview();
            if (webview != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure that we clear the cache so if the user reopens the app,
                        // it will get a fresh copy
                        webview.clearCache(true);
                    }
                });
            }
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_WEBAPP_FAILED_TO_LOAD_ERROR);
        }

        // Trigger CMS BI
        SWATLog.i(LOG_TAG , "Triggering CMS onStoreFinishedLoading()");
        // Runs whether or not the web app is alive, so CMS is told loading finished in both cases.
        CMSLifecycleManagers.getInstance(context.getApplicationContext()).onStoreFinishedLoading();
    }

}
