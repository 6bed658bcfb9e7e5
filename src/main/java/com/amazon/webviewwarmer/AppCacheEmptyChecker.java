/*
 * Decides whether a MEDIUM trigger may prefetch by building the store URL for each known URL type
 * and asking the appcache database whether it is downloaded. The first missing URL logs, counts a
 * metric and allows the prefetch. URL types whose URL cannot be generated are counted as errors
 * and skipped. When every URL is present, the check answers false.
 */
package com.amazon.webviewwarmer;

import android.content.Context;
import android.util.Log;

import com.amazon.kindlestore.KindleStoreUrlBuilder;
import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.SWATPrivateLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.db.AppCacheDAO;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.util.List;

/**
 * Allows prefetch for medium triggers if any URL of the known URL types is not present in the appcache.
 */
public class AppCacheEmptyChecker implements MediumPrefetchChecker {

    private static final String METRIC_PREFETCH_ON_MEDIUM_TRIGGER =
            "prefetchTriggeredOnEmptyAppCacheMediumTrigger";
    private static final String METRIC_URL_GENERATION_EXCEPTION =
            "emptyAppCacheUrlGenException";
    private static final String LOG_TAG = "SWAT-AppCacheCheck";

    @Override
    public boolean shouldRefresh(Context context) {
        // The cast requires the application context to be a SWATApplication; any other type throws
        // ClassCastException.
        SWATApplication swatApplication = (SWATApplication) context.getApplicationContext();
        AuthTokenDAO tokenDAO = swatApplication.getAuthTokenDAO();
        KindleStoreUrlBuilder kindleStoreUrlBuilder = new KindleStoreUrlBuilder(context, tokenDAO);
        List<String> urlTypes = kindleStoreUrlBuilder.getURLTypes();
        AppCacheDAO appCacheDao = new AppCacheDAO(context, new KindleStoreExceptionHandler(
                context, LOG_TAG));
        for (String urlType:urlTypes) {
            try {
                String url = kindleStoreUrlBuilder.getUrl(urlType, null);
                // This returns on the first missing URL, so later types are never checked; with
                // types [A, B] and A missing, B is not looked up.
                if (!appCacheDao.isDownloaded(url)) {
                    WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG,
                            METRIC_PREFETCH_ON_MEDIUM_TRIGGER);
                    SWATPrivateLog.i(LOG_TAG, context, String.format(
                            "Url type %s for url %s not found in appcache, " +
                            "allowing prefetch for MEDIUM trigger", urlType, url));
                    return true;
                }
            } catch (KindleStoreUrlGenerationException e) {
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                        METRIC_URL_GENERATION_EXCEPTION);
                SWATLog.e(LOG_TAG, "Error generating url for type:" + urlType, e);
            }
        }
        // This is also reached when getURLTypes() returns an empty list, so no URL types means no
        // MEDIUM prefetch from this checker.
        SWATLog.i(LOG_TAG, "Medium prefetch pass; all urls present in appcache");
        return false;
    }
}
