package com.amazon.webviewwarmer;

import android.util.Log;

import com.amazon.android.webkit.AmazonCacheManager;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.SWATPrivateLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.NetworkConnectivityUtility;
import com.amazon.webapp.webview.SWATWebKitFactory;

import java.util.Arrays;

/**
 * Runs one prefetch attempt for the service. It aborts when the Store is in the foreground or
 * there is no connection; otherwise, when there is a manifest, no store to prime and a Chromium
 * WebView, it starts an appcache update whose callbacks record the outcome, and in every other case
 * it loads the page in the service's web view.
 */
public class PrefetchRunnable implements Runnable {

    private static final String METRIC_ERROR_FOREGROUND =
            "prefetchErrorForeground";
    private static final String METRIC_ERROR_NO_WIFI =
            "prefetchErrorNoWifi";
    private static final String METRIC_ERROR_EXCEPTION =
            "prefetchErrorException";
    private static final String METRIC_APPCACHE_API_UNSUPPORTED_ON_CHROMIUM =
            "appCacheAPIUnsupportedOnChromium";

    private final String url, manifestUrl;
    private final String logTag;
    private final WebViewWarmerService service;
    private final StorefrontContext storeToPrime;
    private AmazonCacheManager.AppCacheStatus appcacheStatus;
    /**
     * Written by run() and by the appcache callbacks and read through the package-private getters;
     * shouldAbortPrefetch stays false unless an abort path in run() sets it.
     */
    private boolean shouldAbortPrefetch, isError = false, appCacheAPIUsed = false;

    PrefetchRunnable(final String url, final String manifest, final String logTag,
            WebViewWarmerService service, StorefrontContext storeToPrime) {
        this.url = url;
        this.manifestUrl = manifest;
        this.logTag = logTag;
        this.service = service;
        this.storeToPrime = storeToPrime;
    }

    boolean shouldAbortPrefetch() {
        return shouldAbortPrefetch;
    }

    AmazonCacheManager.AppCacheStatus getAppCacheStatus() {
        return appcacheStatus;
    }

    boolean isAppCacheError() {
        return this.isError;
    }

    boolean wasAppCacheAPIUsed() {
        return appCacheAPIUsed;
    }

    @Override
    public void run() {
        if (SWATApplication.isForeground()) {
            SWATLog.i(logTag, "Running Store is in the foreground, skipping " +
                    "prefetch");
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, logTag,
                    METRIC_ERROR_FOREGROUND);
            // Each abort path flags the abort before signal(), so the woken service sees it.
            shouldAbortPrefetch = true;
            service.signal();
            service.stopSelf();
            return;
        }

        if (!checkWifi()) {
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, logTag,
                    METRIC_ERROR_NO_WIFI);
            shouldAbortPrefetch = true;
            service.signal();
            service.stopSelf();
            return;
        }

        // The AppCache update path runs only with a manifest, without a store to prime, and on
        // Chromium; in every other case appCacheAPIUsed stays false.
        if (manifestUrl != null && storeToPrime == null && SWATWebKitFactory.isChromium()) {
            // So that we can collect the new AppCache metrics, we need the status by running
            // updateAppCache, but when we're priming, we don't want to do this yet.  So, protect it
            try {
                SWATPrivateLog.i(logTag, service.getApplicationContext(), "Updating appcache for url " + url +
                        " and manifest " + manifestUrl);
                AmazonCacheManager cm = AmazonWebKitFactories.getDefaultFactory().getCacheManager();
                cm.updateAppCache(url, manifestUrl, getUpdateAppCacheCallback());
                // Reached only when updateAppCache() returned without throwing; when the API is
                // unsupported this stays false and no callback will signal.
                appCacheAPIUsed = true;
            } catch (UnsupportedOperationException ex) {
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, logTag,
                        METRIC_APPCACHE_API_UNSUPPORTED_ON_CHROMIUM);
                SWATLog.w(logTag, "updateAppCache() API is not supported on this device.");
            }
        } else {
            // The page loads in the service's web view; its AppCacheCallback signals completion.
            service.getWebView().loadUrl(appendRefTag(url));
        }
    }

    /**
     * This gathers information about the AppCache and signals at completion.
     */
    private AmazonCacheManager.UpdateAppCacheCallback getUpdateAppCacheCallback() {
        AmazonCacheManager.UpdateAppCacheCallback cb = new AmazonCacheManager.UpdateAppCacheCallback() {
            @Override
            public void onCompleted(AmazonCacheManager.AppCacheStatus status, String[] resources, long fileSizeInBytes) {
                SWATLog.i(logTag, String.format("completed appcache, status: %s, resources: %s, size:%d",
                                status.toString(), Arrays.toString(resources), fileSizeInBytes));
                // The status is stored before signal() so that whatever is woken by the signal can
                // read it through getAppCacheStatus().
                appcacheStatus = status;
                service.signal();
            }

            @Override
            public void onError(String error) {
                SWATLog.i(logTag, "UpdateAppCache() failed: " + error);
                // Set before signal() for the same reason as the status in onCompleted().
                isError = true;
                service.signal();
            }

            @Override
            public void onProgress(String url, int totalResources, int resourcesCompleted) {
                SWATLog.i(logTag, String.format("AppCache %d/%d completed; %s is currently being downloaded",
                        resourcesCompleted, totalResources, url));
            }
        };
        return cb;
    }

    /**
     * Returns false, and logs, whenever isNetworkConnected() reports no connection for the
     * application context.
     */
    private boolean checkWifi() {
        SWATLog.d(logTag, "Checking for wifi");
        if (!NetworkConnectivityUtility.isNetworkConnected(service
                .getApplicationContext())) {
            SWATLog.i(logTag, "No wifi, prefetch aborted");
            return false;
        }

        return true;
    }

    /**
     * For example, "page" with package "pkg" gives "page#ref_=pkg_prefetch".
     */
    private String appendRefTag(String url) {
        return String.format("%s#ref_=%s_%s", url, service.getPackageName(),
                "prefetch");
    }
}
