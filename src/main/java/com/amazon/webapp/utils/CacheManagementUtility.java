package com.amazon.webapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.db.AppCacheDAO;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.exception.SymLinkCheckException;
import com.amazon.webapp.webview.SWATCookieManager;
import com.amazon.webapp.webview.SWATWebView;
import com.amazon.webviewwarmer.AndroidWebViewWarmerTimestamps;
import com.amazon.webviewwarmer.WebViewWarmerTimestamps;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Clears the WebView cache on the main thread, then removes app files, cookies, auth token caches
 * and the warmer refresh timestamp. Both public methods are synchronized on the class, so they
 * never overlap.
 */
public class CacheManagementUtility {

    private final static String LOG_TAG = "SWAT-CacheMgmt";

    // The maximum time to wait in seconds
    private static final long CLEAR_CACHE_TIMEOUT = 30; 

    /**
     * Timer Metric for clearing cache
     */
    private static final String METRIC_CLEAR_CACHE_TIMER = "clearCacheTimer";
    private static String METRIC_CLEAR_CACHE_SUCCESS = "clearCacheSuccess";
    /**
     * Error Metric for clear cache timing out
     */
    private static final String METRIC_ERROR_CLEAR_CACHE_TIMEOUT = "clearCacheTimeout";        

    /**
     * @return true if successful. false if not or if it timeout out.
     */
    public static synchronized boolean clearCaches(final Context context) {
        SWATLog.d(LOG_TAG, "Clearing caches... with context " + context);
        MetricEvent timer = WebAppMetrics.getInstance()
            .startTimer(LOG_TAG, METRIC_CLEAR_CACHE_TIMER);
        // WebView calls must run on the main thread, so the work is posted there while this thread
        // waits on the latch. This method must not be called from the main thread. If it were, the
        // posted runnable could not run until the wait ended, and it would always time out after
        // 30 s.
        Handler handler = new Handler(Looper.getMainLooper());
        final CountDownLatch handlerLatch = new CountDownLatch(1);
        handler.post(new Runnable() {

            @Override
            public void run() {
                SWATWebView wv = SWATWebView.getInstanceIfExists();
                // With no existing WebView, only the latch is released and the file cleanup still
                // proceeds.
                if (wv != null) {
                    wv.stopLoading();
                    wv.clearCache(true);
                    wv.clearView();
                    SWATWebView.invalidateInstance();
                }
                SWATLog.d(LOG_TAG, "Caches cleared");
                handlerLatch.countDown();
            }
        });
        try {
            SWATLog.d(LOG_TAG, "Waiting for webview caches to clear");
            // Waits at most CLEAR_CACHE_TIMEOUT (30) seconds. On timeout, file cleanup is skipped
            // and false is returned, but the posted runnable can still run later.
            boolean success = handlerLatch.await(CLEAR_CACHE_TIMEOUT, TimeUnit.SECONDS);
            if (success) {
                SWATLog.d(LOG_TAG, "WebView caches appear to be cleared");
                
                // Files are removed only after the WebView has stopped loading and its cache is
                // cleared.
                cleanupFiles(context);
                // 4: success counter type
                WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO,
                    LOG_TAG, METRIC_CLEAR_CACHE_SUCCESS);
                return true;
            }
            // 6: error counter type
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR,
                LOG_TAG, METRIC_ERROR_CLEAR_CACHE_TIMEOUT);
            return false;
        } catch (InterruptedException e) {

            // An interrupt is logged and counted under the same timeout metric, and kept for the
            // caller.
            Thread.currentThread().interrupt();
            SWATLog.w(LOG_TAG, "Cache clear timed out after " + CLEAR_CACHE_TIMEOUT);
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR,
                LOG_TAG, METRIC_ERROR_CLEAR_CACHE_TIMEOUT);
            return false;
        } finally {
            // Runs in finally, so the timer is stopped on success, timeout and interrupt alike.
            WebAppMetrics.getInstance().stopTimer(timer, METRIC_CLEAR_CACHE_TIMER);
        }
    }

    /**
     * Function to clean up all the app files such as cookies, cache etc
     */
    public static synchronized void cleanupFiles(final Context context) {
        SWATLog.i(LOG_TAG, "Clearing appcache");
        AppCacheDAO appCacheDAO = new AppCacheDAO(context, new KindleStoreExceptionHandler(context, LOG_TAG));
        appCacheDAO.clearCache();
        SWATLog.i(LOG_TAG, "Clearing cacheDir");
        deleteDirectoryContents(context.getCacheDir());
        SWATLog.i(LOG_TAG, "Clearing app_db");
        // The contents are removed only if this path is a directory. Otherwise nothing is deleted.
        deleteDirectoryContents(context.getDatabasePath("app_db"));
        SWATCookieManager.removeAllCookies(context);
        SWATLog.i(LOG_TAG, "Cookies deleted and synced");
        
        // Clearing AuthTokenDAO caches
        SWATApplication application = (SWATApplication) context.getApplicationContext();
        // The application context must be a SWATApplication, otherwise the cast throws
        // ClassCastException.
        application.getAuthTokenDAO().invalidateAccountCache();
        SWATLog.i(LOG_TAG, "AuthTokenDAO caches invalidated.");

        // reset the last refresh timestamp, so that we will begin pre-fetching warmer again in the future
        WebViewWarmerTimestamps ts = new AndroidWebViewWarmerTimestamps();
        ts.resetLastRefreshedTimestamp(context);
    }

    /**
     * Deletes all files in a directory, recursing into subdirectories that are not symlinks.
     * 
     * @param dir
     *            directory whose contents are deleted.
     * @return the number of files successfully deleted.
     */
    private static int deleteDirectoryContents(File dir) {
        int num = 0;
        // A null or non-directory argument deletes nothing and returns 0.
        if (dir != null && dir.isDirectory())
            for (File f : dir.listFiles()) {
                try {
                    // Contents are removed first because File.delete fails on a non-empty
                    // directory. Symlinked directories are not followed, so only the link itself
                    // is deleted, never its target's files. The count includes nested files.
                    if (f.isDirectory() && !isSymlink(f)) {
                        SWATLog.d(LOG_TAG, String.format("Found the following directory => %s recursing now", f));
                        num += deleteDirectoryContents(f);
                    }
                    boolean b = f.delete();
                    if (b) {
                        ++num;
                    }
                    SWATLog.d(LOG_TAG, String.format("Delete file '%s' %s", f, b ? "SUCCESS" : "FAIL"));
                } catch (SymLinkCheckException e) {
                    SWATLog.e(LOG_TAG, "Error checking symlinkess of: " + f.getAbsolutePath(), e);
                }
            }
        SWATLog.i(LOG_TAG, String.format("Deleted %d file(s) in dir '%s'", num, dir));
        return num;
    }

    /**
     * True if file is actually a symlink
     * @param file to check symlinkness of
     * @return true is symlink, false otherwise.
     */
    public static boolean isSymlink(File file) throws SymLinkCheckException {
        /**
         * '.' and '..' are not symlinks: only the parent is canonicalized before comparing.
         */
        if (file != null) {
            File canon;
            try {
                // A path with no parent is compared as given.
                if (file.getParent() == null) {
                    canon = file;
                } else {
                    File canonDir = file.getParentFile().getCanonicalFile();
                    canon = new File(canonDir, file.getName());
                }
                // Only the parent is canonicalized, so a link as the last path element still shows
                // up. For example, /c/link pointing to /d has a canonical path of /d against an
                // absolute path of /c/link, which gives true.
                return !canon.getCanonicalPath().equals(canon.getAbsolutePath());
            } catch (IOException e) {
                throw new SymLinkCheckException();
            }
        }
        // A null file is reported as not a symlink.
        return false;
    }

}
