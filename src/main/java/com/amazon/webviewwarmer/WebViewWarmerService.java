package com.amazon.webviewwarmer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.amazon.android.webkit.AmazonCacheManager;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindlestore.DestinationType;
import com.amazon.kindlestore.KindleStoreIntent;
import com.amazon.kindlestore.KindleStoreUrlBuilder;
import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.permissions.KindleStoreDeviceControlsHandler;
import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.swat.ProcessLifecycleUtil;
import com.amazon.swat.server.RequestHelper;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.SetCookiesRunnable;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.cachetrigger.ServiceDataUrlFormats;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManagers;
import com.amazon.webapp.db.AppCacheDAO;
import com.amazon.webapp.intent.WebAppIntentService;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.AmazonURLUtility;
import com.amazon.webapp.utils.PrivacyUtility;
import com.amazon.webapp.utils.WebAppHostContextWrapper;
import com.amazon.webapp.utils.WebviewCacheManagementUtility;
import com.amazon.webapp.utils.XMLRegexMatcher;
import com.amazon.webapp.webview.SWATWebKitFactory;
import com.amazon.webapp.webview.SWATWebView;
import com.amazon.webapp.webview.SWATWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The WebView Warmer triggers a refresh of the Kindle Store URLs in the background so that their pages and
 * resources are available from the app cache.
 */
public class WebViewWarmerService extends WebAppIntentService {

    public static final String DESTINATION_EXTRA = "destination";
    private static final String LOG_TAG = "SWAT-WarmerService";
    private static final AtomicInteger numSuccess = new AtomicInteger(0);
    private static final Object prefetchMonitor = new Object();
    private static WebViewWarmerService instance = null;
    // WebView controls
    private static SWATWebView webView;
    private static final String METRIC_PRIME_PREFETCH_FAIL = "primePrefetchFail";
    private static final String METRIC_PRIME_PREFETCH_FAIL_NO_SFX = "primePrefetchFailNoSfx";
    private static final String METRIC_TIMER_PREFETCH_FAIL = "timerPrefetchFail";
    private static final String METRIC_UNKNOWN_PREFETCH_FAIL = "unknownTriggerPrefetchFail";
    private static final String METRIC_WIFI_ON_PREFETCH_FAIL = "wifiOnPrefetchFail";
    private static final String METRIC_USER_PRESENT_PREFETCH_FAIL = "userPresentPrefetchFail";
    private static final String METRIC_REGISTRATION_PREFETCH_FAIL = "registrationPrefetchFail";
    private static final String METRIC_DYNAMIC_CONFIG_UPDATE_PREFETCH_FAIL = "dynamicConfigUpdatePrefetchFail";
    private static final String METRIC_LOCALE_UPDATE_PREFETCH_FAIL = "localeUpdatePrefetchFail";
    private static final String METRIC_PRIME_PREFETCH_SUCCESS_ALL = "primePrefetchSuccessAll";
    private static final String METRIC_PRIME_PREFETCH_SUCCESS_PARTIAL = "primePrefetchSuccessPartial";
    private static final String METRIC_TIMER_PREFETCH_SUCCESS_ALL = "timerPrefetchSuccessAll";
    private static final String METRIC_TIMER_PREFETCH_SUCCESS_PARTIAL = "timerPrefetchSuccessPartial";
    private static final String METRIC_UNKNOWN_PREFETCH_SUCCESS_ALL = "unknownTriggerPrefetchSuccessAll";
    private static final String METRIC_UNKNOWN_PREFETCH_SUCCESS_PARTIAL = "unknownTriggerPrefetchSuccessPartial";
    private static final String METRIC_WIFI_ON_PREFETCH_SUCCESS_ALL = "wifiOnPrefetchSuccessAll";
    private static final String METRIC_WIFI_ON_PREFETCH_SUCCESS_PARTIAL = "wifiOnPrefetchSuccessAllPartial";
    private static final String METRIC_USER_PRESENT_PREFETCH_SUCCESS_ALL = "userPresentPrefetchSuccessAll";
    private static final String METRIC_USER_PRESENT_PREFETCH_SUCCESS_PARTIAL = "userPresentPrefetchSuccessAllPartial";
    private static final String METRIC_REGISTRATION_PREFETCH_SUCCESS_ALL = "registrationPrefetchSuccessAll";
    private static final String METRIC_REGISTRATION_PREFETCH_SUCCESS_PARTIAL= "registrationPrefetchSuccessPartial";
    private static final String METRIC_DYNAMIC_CONFIG_UPDATE_PREFETCH_SUCCESS_ALL = "dynamicConfigUpdatePrefetchSuccessAll";
    private static final String METRIC_DYNAMIC_CONFIG_UPDATE_PREFETCH_SUCCESS_PARTIAL = "dynamicConfigUpdatePrefetchSuccessPartial";
    private static final String METRIC_LOCALE_UPDATE_PREFETCH_SUCCESS_ALL = "localeUpdatePrefetchSuccessAll";
    private static final String METRIC_LOCALE_UPDATE_PREFETCH_SUCCESS_PARTIAL= "localeUpdatePrefetchSuccessAllPartial";
    private static final String METRIC_NO_URLS_TO_WARM= "noUrlsToWarm";
    private static final String METRIC_CLEAR = "clear";
    private static final String METRIC_SINGLE_URL_PREFETCH_TIMER_AC = "prefetchURLTimeUsingAppCacheAPI";
    private static final String METRIC_SINGLE_URL_PREFETCH_TIMER_WV = "prefetchURLTimeUsingWebView";
    private static final String METRIC_START_REFRESH = "startRefresh";
    private static final String METRIC_APPCACHE_FILESIZE_BEFORE_PREFETCH= "appCacheFileSizeBeforePrefetch";
    private static final String METRIC_APPCACHE_FILESIZE_AFTER_PREFETCH= "appCacheFileSizeAfterPrefetch";
    private static final String METRIC_ERROR_TIMEOUT= "prefetchErrorTimeout";
    private static final String MANIFEST_FETCH_TOS_HTML_TIMER = "manifestFetchTosHtmlTimer";
    private static final String MANIFEST_FETCH_TOS_HTML_FAILED = "manifestFetchTosHtmlFailed";
    private static final String MANIFEST_FETCH_ATTR_NOT_FOUND = "manifestFetchAttributeNotFound";

    private final List<java.util.concurrent.Future<?>> initializationTasks = new ArrayList<>();
    /* The warmer advisor decides whether a refresh should run */
    private final WebViewWarmerAdvisor advisor;
    /* The URL refresh timestamps */
    private final WebViewWarmerTimestamps timestamps;
    private final android.os.Handler handler;
    private final ExecutorService threadPool;
    // trigger is set from the intent and decides cache clearing, refreshing and the metric names
    private PrefetchTrigger trigger;
    private StorefrontContext storeToPrime;
    private AppCacheDAO appCacheDAO;
    private SWATWebViewClient webViewClient;
    /**
     * The per-URL wait is given in seconds and converted to milliseconds in runPrefetch.
     */
    private static final long PREFETCH_TIMEOUT_PER_URL = 70;
    private static final long SINGLE_URL_PREFETCH_TIMEOUT = 15;

    public WebViewWarmerService() {
        super("WebViewWarmerService");
        // The static instance always refers to the most recently constructed service.
        // getInstance() returns null until a service has been constructed.
        instance= this;

        timestamps = new AndroidWebViewWarmerTimestamps();
        advisor = new WebViewWarmerAdvisor(timestamps);
        // The handler is bound to the main looper whichever thread constructs the service, so
        // posted prefetches always run on the main thread.
        handler= new Handler(Looper.getMainLooper());
        threadPool = SWATApplication.getThreadPool();
    }

    public static WebViewWarmerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SWATLog.i(LOG_TAG, "WebViewWarmer.onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SWATLog.i(LOG_TAG, "WebViewWarmer.onDestroy()");
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        final KindleStoreDeviceControlsHandler deviceControlsDAO = new KindleStoreDeviceControlsHandler(this);
        appCacheDAO = new AppCacheDAO(getApplicationContext(), new KindleStoreExceptionHandler(this, LOG_TAG));
        final SWATApplication app= (SWATApplication) getApplicationContext();
        //Device control check - if store permission is turned off, we should skip any
        //Prefetch operations
        if (deviceControlsDAO.isStorePermissionEnabled()) {
            this.trigger= getTriggerFromIntent(intent);
            SWATLog.i(LOG_TAG, "Warmer service started for reason: " + this.trigger);

            // Warm page: cache the service data url built from the wrapped intent extras
            if (this.trigger == PrefetchTrigger.WARM_PAGE) {
                if (intent.hasExtra(WebviewWarmerIntent.OPEN_INTENT_EXTRAS)) {
                    final Bundle extras = intent.getBundleExtra(WebviewWarmerIntent.OPEN_INTENT_EXTRAS);
                    final String urlKey = getPrefetchServiceDataUrlFromExtras(extras);
                    app.getUrlCacher().putIfAbsent(urlKey);
                } else {
                    SWATLog.w(LOG_TAG, "Malformed Warm Page Prefetch Intent");
                }
                return;
            }

            //If this is the prime service, check if it contains the store to prime
            if (this.trigger == PrefetchTrigger.PRIME) {
                this.storeToPrime= (StorefrontContext)intent.getSerializableExtra(WebviewWarmerIntent.STORE_TO_PRIME);
                // A PRIME trigger without a store is not allowed to fall through to a full
                // refresh. It is counted under its own failure metric.
                if (this.storeToPrime == null) {
                    SWATLog.w(LOG_TAG, "Prime aborted - no storeToPrime specified");
                    WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_PRIME_PREFETCH_FAIL_NO_SFX);
                    return;
                }
                SWATLog.i(LOG_TAG, "Priming store: " + this.storeToPrime);
            }

            //If this is a cache clear refresh, clear cache
            //PrefetchTrigger.isClearCache() controls whether the cache is cleared.
            if (this.trigger.isClearCache()) {
                WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_CLEAR);
                if (!WebviewCacheManagementUtility.clearCaches(this)) {
                    SWATLog.w(LOG_TAG, "Cache clear failed. Aborting prefetch");
                    return;
                }
            }

            // Register as a dependent of the process while the locale change is handled
            if(PrefetchTrigger.LOCALE_UPDATE == this.trigger) {
                ProcessLifecycleUtil.addDependent();
            }
            //PrefetchTrigger.isDoRefresh() controls whether or not the URL refresh actually executes.
            if (this.trigger.isDoRefresh()) {
            //Only execute the URL fetches if the advisor says a refresh is due
                if (advisor.shouldRefresh(this, this.trigger)) {
                    // Set the auth cookies before refreshing
                    AuthTokenDAO authTokenDAO = app.getAuthTokenDAO();
                    SetCookiesRunnable setCookiesRunnable = new SetCookiesRunnable(getApplicationContext(), authTokenDAO,
                            new KindleStoreExceptionHandler(app, LOG_TAG));
                    SWATLog.i(LOG_TAG, "Setting cookies");
                    setCookiesRunnable.run();
                    doRefresh();
                } else {
                    SWATLog.d(LOG_TAG, "Prefetch/prime service aborted");
                }
            }

            // Tell the ProcessLifecycleUtil the locale change has been handled so the process can be killed.
            if(PrefetchTrigger.LOCALE_UPDATE == this.trigger) {
                SWATLog.i(LOG_TAG, "Handled the locale change - attempt to kill process now");
                ProcessLifecycleUtil.removeDependent(this.getApplicationContext());
            }
        }
        else {
            SWATLog.i(LOG_TAG, "Kindle Store prefetch blocked due to device control setting");
        }
    }

    /**
     * This wakes a thread waiting in runPrefetch before its timeout. The loop then stops only if
     * the runnable reports shouldAbortPrefetch().
     */
    public static void abortPrefetch() {
        SWATLog.i(LOG_TAG, "Aborting prefetch");
        synchronized (prefetchMonitor) {
            prefetchMonitor.notify();
        }
    }

    public static int getPrefetchIntervalInMin(final Context context) {
        final int defaultInterval = context.getResources().getInteger(R.integer.prefetch_timer_interval_minutes_default);
        int prefetchIntervalMinutes = defaultInterval;
        // In debug builds, the interval may be overridden from the SharedPreferences if it is valid.
        if (BuildConfig.DEBUG) {
            final SharedPreferences prefs = context.getSharedPreferences("Webview", Context.MODE_PRIVATE);
            final String interval = prefs.getString("prefetch_timer_interval_minutes", "0");
            int intervalFromPrefs = 0;
            try {
                intervalFromPrefs = Integer.parseInt(interval);
            } catch (NumberFormatException exp) {
                SWATLog.e(LOG_TAG, "Error parsing prefetchInterval", exp);
            }
            prefetchIntervalMinutes = intervalFromPrefs;
            SWATLog.d(LOG_TAG, "Prefetch interval from prefs: " + prefetchIntervalMinutes);
            //If the interval from the prefs is not valid (<= 0), use the value from the resource file
            if (intervalFromPrefs <= 0) {
                SWATLog.d(LOG_TAG, "Invalid prefetch interval from preferences: " + intervalFromPrefs
                        + " defaulting to: " + defaultInterval);
                prefetchIntervalMinutes = defaultInterval;
            }
        }
        return prefetchIntervalMinutes;
    }

    private void doRefresh() {
        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_START_REFRESH);
        //Trigger CMS background prefetch if PREFETCH trigger is not PRIME
        triggerCMSPrefetch();

        final MetricEvent refreshTimer= WebAppMetrics.getInstance().startTimer(LOG_TAG, METRIC_START_REFRESH);

        final List<String> urls= getPrefetchURLs();

        // Make sure we have at least 1 URL to prefetch
        if (urls.size() == 0) {
            SWATLog.w(LOG_TAG, "no urls to prefetch");
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_NO_URLS_TO_WARM);
        } else {
            //Reset the success counter for this refresh
            numSuccess.set(0);
            // The factory is initialized before the loop because getManifestUrl and runPrefetch
            // both check isChromium() for every URL.
            SWATWebKitFactory.initializeWebKitFactory(getApplicationContext());
            appCacheDAO.reportAppCacheFileSize(METRIC_APPCACHE_FILESIZE_BEFORE_PREFETCH);

            for (int urlIndex = 0; urlIndex < urls.size(); urlIndex++) {
                final String url = urls.get(urlIndex);
                final ManifestResult manifestResult= getManifestUrl(url);
                final String prefetchUrl = manifestResult.getFinalUrl();

                SWATLog.i(LOG_TAG, "Posting prefetch runnable; urls left after this completes: " + (urls.size() - urlIndex - 1));
                final PrefetchRunnable prefetcherRunnable = new PrefetchRunnable(prefetchUrl, manifestResult.getManifestUrl(), LOG_TAG, this, storeToPrime);
                // A false return means only that the wait was interrupted. That URL's result is
                // then not counted, and the loop goes on to the next URL.
                if (runPrefetch(prefetcherRunnable, PREFETCH_TIMEOUT_PER_URL)) {
                    // The abort flag is checked only after the wait has ended. An aborted URL gets
                    // no logged result, and the remaining URLs are never posted.
                    if (prefetcherRunnable.shouldAbortPrefetch()) {
                        SWATLog.d(LOG_TAG, "aborting prefetch");
                        break;
                    }

                    logPrefetchResult(prefetcherRunnable, prefetchUrl, urlIndex + 1, urls.size());
                }
            }
        }
        recordMetrics(urls.size(), refreshTimer);
    }

    /**
     * Runs the given prefetch runnable.
     * @param prefetcherRunnable the runnable to execute to prefetch the URL
     * @param timeoutInSecs the time to wait for the runnable to complete
     * @return true unless the wait for the runnable was interrupted
     */
    private boolean runPrefetch(final PrefetchRunnable prefetcherRunnable, long timeoutInSecs) {
        // The timer name records which prefetch path is timed: the AppCache API on Chromium, and a
        // WebView instance otherwise.
        final String apiUsed= SWATWebKitFactory.isChromium() ? METRIC_SINGLE_URL_PREFETCH_TIMER_AC : METRIC_SINGLE_URL_PREFETCH_TIMER_WV;
        final MetricEvent prefetchTime= WebAppMetrics.getInstance().startTimer(LOG_TAG, apiUsed);

        // Post the prefetch to the main looper and wait here until it signals completion or the timeout passes.
        SWATLog.d(LOG_TAG, "Awaiting for signal for up to " + timeoutInSecs + " s");
        try {
            synchronized (prefetchMonitor) {
                // Posted while holding the monitor: signal() needs it too, so it cannot notify
                // before this wait begins. The wait returns normally both when signal() or
                // abortPrefetch() calls notify and when the timeout passes, so a timeout still
                // returns true. Example: with 70 seconds the wait is 70 * 1000 = 70000 ms.
                handler.post(prefetcherRunnable);
                prefetchMonitor.wait(timeoutInSecs * 1000);
            }
        } catch (InterruptedException e) {
            SWATLog.w(LOG_TAG, "Prefetch timed out.");
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_ERROR_TIMEOUT);
            return false;
        } finally {
            WebAppMetrics.getInstance().stopTimer(prefetchTime, apiUsed);
            if (!SWATApplication.isForeground()) {
                SWATApplication app = (SWATApplication) getApplicationContext();
                app.getCrashMitigator().setDirty(false);
            }
        }
        return true;
    }

    /**
     * Triggers CMS background prefetch operation unless the PrefetchTrigger is PRIME.
     */
    private void triggerCMSPrefetch() {
        if (!PrefetchTrigger.PRIME.equals(this.trigger)) {
            CMSLifecycleManagers.getInstance(getApplicationContext()).onBackgroundPrefetch();
        }
    }

    /**
     * Checks whether the prefetch runnable succeeded, counts the success and logs the result.
     * @param prefetchRunnable the runnable that ran the prefetch
     * @param prefetchUrl the prefetched url
     * @param currentURLNumber the 1-based number of this url
     * @param numTotalURLs the total number of urls
     */
    private void logPrefetchResult(final PrefetchRunnable prefetchRunnable, final String prefetchUrl, final int currentURLNumber, int numTotalURLs) {
        boolean isSuccess = true;
        if (prefetchRunnable.wasAppCacheAPIUsed()) {
            // A null or UNKNOWN status counts as failure even when no error was flagged.
            if (prefetchRunnable.isAppCacheError() ||
                    prefetchRunnable.getAppCacheStatus() == null ||
                    prefetchRunnable.getAppCacheStatus() == AmazonCacheManager.AppCacheStatus.UNKNOWN) {
                isSuccess= false;
            }
        }
        else {
            // The app cache entry is looked up by the URL that was actually downloaded. That is
            // the redirect target when one is recorded, and otherwise prefetchUrl.
            final String redirectUrl= webViewClient != null ? webViewClient.getRedirectUrl() : null;
            //If the redirect is null, the original url is what was downloaded.
            final String downloadUrl = redirectUrl != null ? redirectUrl : prefetchUrl;
            isSuccess= downloadUrl != null && appCacheDAO.isDownloaded(downloadUrl);
        }

        if(isSuccess) {
            numSuccess.incrementAndGet();
        }

        StringBuilder msg= new StringBuilder();
        msg.append("prefetch via ");
        if (prefetchRunnable.wasAppCacheAPIUsed()) {
            msg.append("appCache API");
        }
        else {
            msg.append ("webview instance");
        }

        if (isSuccess) {
            msg.append(" succeeded");
        }
        else {
            msg.append(" failed");
        }

        msg.append(" for url #").append(currentURLNumber).
                append("/").append(numTotalURLs).append(": ").
                append(PrivacyUtility.scrubSensitiveURLData(getApplicationContext(), prefetchUrl, Log.INFO));
        SWATLog.i(LOG_TAG, msg.toString());
    }

    /**
     * Metric-computing method called when the prefetch task is complete.
     * @param numUrls the number of urls that were to be prefetched
     * @param refreshTimer the timer started for the refresh
     */
    private void recordMetrics(int numUrls, MetricEvent refreshTimer) {
        WebAppMetrics.getInstance().stopTimer(refreshTimer, METRIC_START_REFRESH);

        // An empty URL list gives 0 == 0, so a refresh with no URLs counts as full success: it
        // updates the last refreshed timestamp and logs the success-all metric. URLs skipped after
        // an abort count as failures. Example: 5 URLs with 3 successes logs a partial metric and
        // leaves the timestamp unchanged.
        if (numSuccess.get() == numUrls) {
            timestamps.updateLastRefreshedTimestamp(this);
            logPrefetchSuccessMetric(true);
        } else if (numSuccess.get() > 0) {
            logPrefetchSuccessMetric(false);
        } else {
            logPrefetchFailMetric();
        }

        appCacheDAO.reportAppCacheFileSize(METRIC_APPCACHE_FILESIZE_AFTER_PREFETCH);
    }

    /**
     * Gets the standard HTML contents of the static URL (TOS) and reads its manifest attribute.
     * Only used if the Chromium implementation of AppCache is used and no store is being primed.
     * @param originalUrl the original url
     * @return the final url and, if found, the url of the cache manifest.
     */
    private ManifestResult getManifestUrl(final String originalUrl) {
        final ManifestResult manifestResult= new ManifestResult();
        manifestResult.setFinalUrl(originalUrl); // The URl used when running prefetch (after any redirects)
        // A manifest lookup happens only on Chromium and only when no store is being primed.
        // Otherwise the original URL is used unchanged and there is no manifest URL.
        if (SWATWebKitFactory.isChromium() && this.storeToPrime == null) {
            final MetricEvent manifestFetchTimer = WebAppMetrics.getInstance().startTimer(LOG_TAG, MANIFEST_FETCH_TOS_HTML_TIMER);
            RequestHelper.HTTPContent response= RequestHelper.getRawHTTPResponse(getApplicationContext(), originalUrl, true, LOG_TAG);
            WebAppMetrics.getInstance().stopTimer(manifestFetchTimer, MANIFEST_FETCH_TOS_HTML_TIMER);
            String rawHTML= null;
            // When the fetch fails, the final URL stays the original URL and the manifest URL
            // stays null, and the prefetch still runs.
            if (response == null) {
                SWATLog.w(LOG_TAG, "Error fetching contents of " + originalUrl);
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, MANIFEST_FETCH_TOS_HTML_FAILED);
            }
            else {
                // The URL after any redirects replaces the original. The relative manifest path
                // below is resolved against this final URL, not the one that was requested.
                manifestResult.setFinalUrl(response.getFinalUrl());
                rawHTML= response.getBody();
                String manifestAttr= XMLRegexMatcher.getAttribute("manifest", rawHTML);
                if (manifestAttr == null) {
                    SWATLog.w(LOG_TAG, "No manifest attribute found in HTML");
                    WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, MANIFEST_FETCH_ATTR_NOT_FOUND);
                }
                else {
                    manifestAttr= AmazonURLUtility.convertToAbsolute(manifestResult.getFinalUrl(), manifestAttr);
                    SWATLog.d(LOG_TAG, "Successfully retrieved manifest url " + manifestAttr);
                    manifestResult.setManifestUrl(manifestAttr);
                }
            }
        }
        return manifestResult;
    }

    /**
     * Gets a prefetch URL based on the given service data hints.
     * @param bundleExtras the Bundle that contains intent extras which can be matched to URL params.
     * @return the URL, or null if the destination has no service data url
     */
    private String getPrefetchServiceDataUrlFromExtras(final Bundle bundleExtras) {
        String url= null;
        final SWATApplication app= (SWATApplication) getApplicationContext();
        AuthTokenDAO authTokenDAO = app.getAuthTokenDAO();
        final KindleStoreUrlBuilder urlBuilder= new KindleStoreUrlBuilder(this, authTokenDAO);
        final Map<String, String> urlParams = urlBuilder.getParametersFromExtras(bundleExtras,LOG_TAG,KindleStoreIntent.QUERY_PARAMS_EXTRA_KEY);
        final String method= bundleExtras.getString(DESTINATION_EXTRA);
        final DestinationType destination= DestinationType.getEnum(method);

        String serviceMethod= null;
        // Only DETAIL and SEARCH map to a service method. Every other destination, including a
        // missing one, gives a null URL.
        if (DestinationType.DETAIL.equals(destination)) {
            serviceMethod= "getDetail";
        }
        else if (DestinationType.SEARCH.equals(destination)) {
            serviceMethod= "getBooks";
        }

        if (serviceMethod != null) {
            final ServiceDataUrlFormats urlFormats = app.getServiceDataUrlFormats();
            url = urlFormats.generateServiceDataUrl(serviceMethod, urlParams);
        }

        return url;
    }

    /**
     * Gets a list of URL to be prefetched (a.k.a warmed). This is computed using the KindleStoreUrlBuilder,
     * either for the store to prime or for all its URL types.
     * @return a non-null list of URLs
     */
    private List<String> getPrefetchURLs() {
        List<String> urls = new ArrayList<String>();
        final List<String> types= new ArrayList<String>();
        final SWATApplication app= (SWATApplication) getApplicationContext();
        AuthTokenDAO authTokenDAO = app.getAuthTokenDAO();
        final KindleStoreUrlBuilder urlBuilder= new KindleStoreUrlBuilder(this, authTokenDAO);
        //If we're looking to prime a specific store, just use that store
        if (this.storeToPrime != null) {
            // The primed store's toString() is used as the URL type name passed to the builder.
            types.add(this.storeToPrime.toString());
        }
        else {
            for(String pageType : urlBuilder.getURLTypes()) {
                types.add(pageType);
            }
        }

        // A type whose URL cannot be generated is logged and skipped. The list can therefore be
        // shorter than the list of types, and an empty list is returned when every type fails.
        for(String type : types) {
            try {
                final String url = urlBuilder.getUrl(type, null);
                urls.add(url);
            }
            catch (KindleStoreUrlGenerationException exp) {
                SWATLog.e(LOG_TAG, "Failure generating url for type: " + type, exp);
            }
        }
        return urls;
    }

    /**
     * Signals that the current app cache prefetch has completed so that prefetching can continue
     * with the next item.
     */
    public void onAppCacheComplete() {
        signal();
    }

    /**
     * If the thread that is running the prefetch is waiting, when called this method will wake the thread so that it
     * can start processing the next item.
     */
    void signal() {
        synchronized (prefetchMonitor) {
            prefetchMonitor.notify();
        }
    }

    /**
     * Made on the main thread, where the prefetch runs, as the store activity makes its own.
     */
    AmazonWebView getWebView() {
        if (webView == null || !webView.isValid()) {
            webView = SWATWebView.createInstance(new WebAppHostContextWrapper(getApplicationContext()));
        }
        if (webViewClient == null) {
            webViewClient = new SWATWebViewClient(LOG_TAG, ((SWATApplication) getApplicationContext()).getUrlCacher());
        }
        webView.setWebViewClient(webViewClient);
        return webView;
    }

    /**
     * The metrics logging for when all prefetches or some prefetches were successful.
     * @param succeeded true if all prefetches succeeded, false if only some did
     */
    private void logPrefetchSuccessMetric(final boolean succeeded) {
        String metricName;
        if (succeeded) {
            metricName = METRIC_UNKNOWN_PREFETCH_SUCCESS_ALL;
        }
        else {
            metricName = METRIC_UNKNOWN_PREFETCH_SUCCESS_PARTIAL;
        }
        // A null trigger, or a trigger without a case here, logs the unknown-trigger names. Add a
        // case for each new trigger so it gets its own metrics.
        if (this.trigger != null) {
            switch (this.trigger) {
                case LOCALE_UPDATE:
                    if (succeeded) {
                        metricName = METRIC_LOCALE_UPDATE_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_LOCALE_UPDATE_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;

                case USER_PRESENT:
                    if (succeeded) {
                        metricName = METRIC_USER_PRESENT_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_USER_PRESENT_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;

                case WIFI_ON:
                    if (succeeded) {
                        metricName = METRIC_WIFI_ON_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_WIFI_ON_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;

                case REGISTRATION:
                    if (succeeded) {
                        metricName = METRIC_REGISTRATION_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_REGISTRATION_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;

                case DYNAMIC_CONFIG_UPDATE:
                    if (succeeded) {
                        metricName = METRIC_DYNAMIC_CONFIG_UPDATE_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_DYNAMIC_CONFIG_UPDATE_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;

                case TIMER:
                    if (succeeded) {
                        metricName = METRIC_TIMER_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_TIMER_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;

                case PRIME:
                    if (succeeded) {
                        metricName = METRIC_PRIME_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_PRIME_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;

                default:
                    if (succeeded) {
                        metricName = METRIC_UNKNOWN_PREFETCH_SUCCESS_ALL;
                    }
                    else {
                        metricName = METRIC_UNKNOWN_PREFETCH_SUCCESS_PARTIAL;
                    }
                    break;
            }
        }
        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, metricName);
    }

    /**
     * The metric logging call for when all prefetches failed.
     */
    private void logPrefetchFailMetric() {
        String metricName= METRIC_UNKNOWN_PREFETCH_FAIL;
        // A null trigger, or a trigger without a case here, reports METRIC_UNKNOWN_PREFETCH_FAIL.
        if (this.trigger != null) {
            switch (this.trigger) {
                case LOCALE_UPDATE:
                    metricName = METRIC_LOCALE_UPDATE_PREFETCH_FAIL;
                    break;

                case USER_PRESENT:
                    metricName = METRIC_USER_PRESENT_PREFETCH_FAIL;
                    break;

                case WIFI_ON:
                    metricName = METRIC_WIFI_ON_PREFETCH_FAIL;
                    break;

                case REGISTRATION:
                    metricName = METRIC_REGISTRATION_PREFETCH_FAIL;
                    break;

                case DYNAMIC_CONFIG_UPDATE:
                    metricName = METRIC_DYNAMIC_CONFIG_UPDATE_PREFETCH_FAIL;
                    break;

                case TIMER:
                    metricName = METRIC_TIMER_PREFETCH_FAIL;
                    break;

                case PRIME:
                    metricName = METRIC_PRIME_PREFETCH_FAIL;
                    break;

                default:
                    metricName = METRIC_UNKNOWN_PREFETCH_FAIL;
                    break;
            }
        }
        WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, metricName);
    }

    private PrefetchTrigger getTriggerFromIntent(final Intent intent) {
        // valueOf needs the exact enum constant name and is case-sensitive. Null or unmatched
        // reasons become OTHER, which reports through the unknown-trigger metric names.
        final String warmReason = intent.getStringExtra("intentWarmReason");
        PrefetchTrigger trigger= PrefetchTrigger.OTHER;
        try {
            if (warmReason != null) {
                trigger = PrefetchTrigger.valueOf(warmReason);
            } else {
                SWATLog.w(LOG_TAG, "Null prefetch trigger, defaulting to OTHER");
            }
        } catch (IllegalArgumentException exp) {
            SWATLog.w(LOG_TAG, "Unknown prefetch trigger: " + warmReason + ", defaulting to OTHER");
        }
        return trigger;
    }

    private class ManifestResult {
        private String finalUrl;
        private String manifestUrl;

        private String getFinalUrl() {
            return this.finalUrl;
        }
        private void setFinalUrl(final String finalUrl) {
            this.finalUrl= finalUrl;
        }
        private String getManifestUrl() {
            return this.manifestUrl;
        }
        private void setManifestUrl(final String manifestUrl) {
            this.manifestUrl= manifestUrl;
        }
    }
}
