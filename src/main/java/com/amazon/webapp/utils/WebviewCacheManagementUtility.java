package com.amazon.webapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebStorage;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.exception.SymLinkCheckException;
import com.amazon.webapp.webview.SWATCookieManager;
import com.amazon.webapp.webview.SWATWebKitFactory;
import com.amazon.webapp.webview.SWATWebView;
import com.amazon.webviewwarmer.AndroidWebViewWarmerTimestamps;
import com.amazon.webviewwarmer.WebViewWarmerTimestamps;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Clears in-memory WebView caches and then on-disk web data. clearCaches and cleanupFiles lock the
 * same class monitor, so they never run concurrently.
 */
public class WebviewCacheManagementUtility {
    private static final String LOG_TAG = "SWAT-WebCacheMgmt";
    /**
     * In seconds. clearCaches waits at most this long for the main thread to clear the WebViews.
     */
    private static final long CLEAR_CACHE_TIMEOUT = 30;
    private static final String METRIC_CLEAR_CACHE_TIMER = "clearCacheTimer";
    private static final String METRIC_ERROR_CLEAR_CACHE_TIMEOUT = "clearCacheTimeout";
    private static String METRIC_CLEAR_CACHE_SUCCESS = "clearCacheSuccess";

    /**
     * Clear Web Caches from the SWATApplication instance related to the context.
     *
     * @param context
     *         the Context
     * @return true if successful, false if the cache clearing timed out
     *         or was interrupted.
     */
    public static synchronized boolean clearCaches(Context context) {

        boolean status = true;
        SWATLog.d(LOG_TAG, "Clearing caches... with context " + context);
        final Looper mainLooper = Looper.getMainLooper();
        final CountDownLatch handlerLatch;
        // On the main thread the work runs inline. Posting and then awaiting here would block the
        // only thread that can run the task, so the wait would always time out.
        if (mainLooper == Looper.myLooper()) {
            clearWebviewCaches();
            cleanupFiles(context);
        } else {
            // Clear the webview caches on the main thread and wait for it to finish
            final MetricEvent timer = WebAppMetrics.getInstance().startTimer(LOG_TAG, METRIC_CLEAR_CACHE_TIMER);
            handlerLatch = new CountDownLatch(1);
            // Only the WebView clearing is posted, because WebView methods must be called on the
            // main thread. cleanupFiles still runs on the calling thread.
            Handler clearCacheHandler = new Handler(mainLooper);
            clearCacheHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebviewCacheManagementUtility.clearWebviewCaches();
                    handlerLatch.countDown();
                }
            });
            try {
                SWATLog.d(LOG_TAG, "Waiting for webview caches to clear");
                // Returns false once 30 seconds pass without a countdown. The posted task is not
                // cancelled and may still run later.
                status = handlerLatch.await(CLEAR_CACHE_TIMEOUT, TimeUnit.SECONDS);
                // Disk data is cleaned only after the in-memory WebViews are cleared. After a
                // timeout or an interrupt it is left untouched.
                if (status) {
                    SWATLog.d(LOG_TAG, "WebView caches appear to be cleared");
                    cleanupFiles(context);
                    WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO,
                            LOG_TAG, METRIC_CLEAR_CACHE_SUCCESS);
                } else {
                    WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR,
                            LOG_TAG, METRIC_ERROR_CLEAR_CACHE_TIMEOUT);
                }

            } catch (InterruptedException e) {
                SWATLog.w(LOG_TAG, "Cache clear timed out after " + CLEAR_CACHE_TIMEOUT);
                status = false;
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR,
                        LOG_TAG, METRIC_ERROR_CLEAR_CACHE_TIMEOUT);
            } finally {
                // Stopped in finally so the timer is closed on every path, including an interrupt.
                WebAppMetrics.getInstance().stopTimer(timer, METRIC_CLEAR_CACHE_TIMER);
            }
        }
        // Always true on the main-thread path.
        return status;

    }

    /**
     * Must run on the main thread. clearCaches calls it either inline or through the posted
     * Runnable.
     */
    private static void clearWebviewCaches() {
        // Clear the webviews that are still loaded into memory. Cleaning up the
        // actual files on the FS will not clear webviews that are resident in
        // memory
        List<SWATWebView> wvInstances = SWATWebView.getAllInstances();
        int count = 0;
        for (SWATWebView wv : wvInstances) {
            SWATLog.d(LOG_TAG, "Clear WebView instance " + ++count + "'s cache");
            // Stop loading and clear any of the resources associated then
            // navigate to a blank about: page.
            wv.stopLoading();
            wv.clearCache(true);
            wv.loadUrl("about:blank");
        }
        // Mark the registered webviews invalid.
        SWATWebView.invalidateInstances();
        SWATLog.d(LOG_TAG, "Webview caches cleared");

    }

    /**
     * Runs on the caller's thread. The application context must be a SWATApplication, or the cast
     * below throws ClassCastException.
     */
    public static synchronized void cleanupFiles(Context context) {
        SWATLog.i(LOG_TAG, "Clearing appcache, browser cache and database");
        // The factory is initialized first so that getDefaultFactory can supply the web storage.
        SWATWebKitFactory.initializeWebKitFactory(context.getApplicationContext());
        final AmazonWebStorage amazonWebStorage = AmazonWebKitFactories.getDefaultFactory().getWebStorage();
        amazonWebStorage.deleteAllData();

        SWATCookieManager.removeAllCookies(context);
        SWATLog.i(LOG_TAG, "Cookies deleted and synced");

        final SWATApplication app = (SWATApplication) context.getApplicationContext();
        app.getAuthTokenDAO().invalidateAccountCache();

        SWATLog.i(LOG_TAG, "AuthTokenDAO caches invalidated.");

        // Also reset the last refreshed timestamp
        WebViewWarmerTimestamps ts = new AndroidWebViewWarmerTimestamps();
        ts.resetLastRefreshedTimestamp(context);
    }

    /**
     * Delete the contents of the storage in the provided directory, but not the
     * directory itself
     *
     * @param directoryToErase
     *         Directory to clear out.
     * @return the number of files successfully deleted in
     *         the directory tree
     */
    private static int deleteDirectoryContents(File directoryToErase) {
        int filesDeleted = 0;
        if (directoryToErase != null && directoryToErase.isDirectory()) {
            for (File f : directoryToErase.listFiles()) {
                try {
                    if (f.isDirectory() && !isSymlink(f)) {
                        SWATLog.d(LOG_TAG, String.format("Found the following directory => %s recursing now", f));
                        filesDeleted += deleteDirectoryContents(f);
                    }
                    
                    // Now clear the current directory/file that was
                    // iterated upon
                    boolean success = f.delete();
                    filesDeleted += success ? 1 : 0;
                    SWATLog.d(LOG_TAG, String.format("Delete file '%s' %s", f, success ? "SUCCESS" : "FAIL"));
                } catch (SymLinkCheckException e) {
                    SWATLog.e(LOG_TAG, "Error checking symlinkess of: " + f.getAbsolutePath(), e);
                }
            }
        }
        SWATLog.i(LOG_TAG, String.format("Deleted %d file(s) in dir '%s'", filesDeleted, directoryToErase));
        return filesDeleted;
    }

    /**
     * Determines whether or not a file is a symlink
     *
     * @param f
     *            The file in question
     * @return True if the file is a symlink, false otherwise
     *
     * @throws SymLinkCheckException
     *            If an IOException is encountered
     */
    public static boolean isSymlink(File f) throws SymLinkCheckException {
        // A null file is reported as not a symlink.
        boolean symlink = false;
        if (f != null) {
            try {
                File canon;
                // With no parent component, the file itself is compared as given.
                if (f.getParent() == null) {
                    canon = f;
                } else {
                    // Only the parent is resolved, so a linked ancestor is not mistaken for a
                    // link. Example: if /a links to /b, /a/c becomes /b/c, whose canonical and
                    // absolute paths match.
                    File canonDir = f.getParentFile().getCanonicalFile();
                    canon = new File(canonDir, f.getName());
                }
                // With the parent resolved, a symlink's canonical path
                // differs from its absolute path
                symlink = !canon.getCanonicalPath().equals(canon.getAbsolutePath());
            } catch (IOException ioe) {
                // SymLinkCheckException extends IOException, so callers that catch IOException
                // also catch this.
                throw new SymLinkCheckException();
            }
        }
        return symlink;
    }
}
