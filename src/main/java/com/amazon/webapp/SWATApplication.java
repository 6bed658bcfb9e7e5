package com.amazon.webapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.kindlestore.KindleStoreUIUpdateHandler;
import com.amazon.kindlestore.eventbus.EventSubscriber;
import com.amazon.kindlestore.eventbus.EventTransport;
import com.amazon.kindlestore.eventbus.EventTransportImpl;
import com.amazon.kindlestore.utils.ExecutionUtil;
import com.amazon.swat.StrictModeUtil;
import com.amazon.swat.stats.CpuMonitor;
import com.amazon.swat.stats.MemMonitor;
import com.amazon.swat.stats.TraceMonitor;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;
import com.amazon.webapp.cachetrigger.ServiceDataUrlFormats;
import com.amazon.webapp.cachetrigger.UrlCacher;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManager;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManagers;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.webview.SWATWebKitFactory;
import com.amazon.webapp.webview.SWATWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Abstract base application. onCreate stops early in the webkit render process, so none of the
 * steps after that check run there.
 */
public abstract class SWATApplication
    extends Application
{

    private static final String SWAT_ON_CREATE_TIME_METRIC = "SWAT_ON_CREATE_TIME_METRIC";
    private static String LOG_TAG = "SWAT-App";
    /**
     * A cached pool grows threads on demand. It is shared by the webkit warm-up, by AuthTokenDAO,
     * and by getAuthTokenDAOAsync.
     */
    private static final ExecutorService threadPool = Executors
            .newCachedThreadPool(new SWATThreadFactory());
    /**
     * These singleton fields are volatile so the double-checked locking in their accessors
     * publishes fully built instances.
     */
    private static volatile AuthTokenDAO authTokenDao = null;
    private static volatile EventTransport eventTransport;
    private static volatile SWATCrashMitigator crashMitigator = null;
    private static volatile ServiceDataUrlFormats serviceDataUrlFormats = null;
    private static volatile UrlCacher urlCacher = null;
    /**
     * Keys that were never set read as false. Values are stored as primitive booleans, so a stored
     * entry is never null.
     */
    private final Map<Object, Boolean> appStateFlags = new HashMap<Object, Boolean>();
    private static volatile boolean activityIsForeground = false;
    private BaseWebAppActivity activity;
    /**
     * Stays null until the first resume that follows a pause.
     */
    private static Long lastIdleTimeDuration;
    private static long lastPauseTS;
    public static final String METRIC_WEBKIT_WARM = "webkitWarm";
    private static final String METRIC_MITIGATE_CRASH = "mitigateCrashCall";
    public static final String IS_WEBAPP_ALIVE = "isWebappAlive";

    private Intent openIntent;

    private KindleStoreUIUpdateHandler uiUpdateHandler = null;

    /**
     * A static accessor for the shared thread pool used by the application.
     * 
     * @return The thread pool available on the application.
     */
    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Controls the time interval between refreshes of the Amazon User OAuth
     * Token.
     * 
     * @return An interval between token refreshes
     */
    public static long getOAuthTokenRefreshInterval() {
        // 60 * 60 * 1000 = 3,600,000 ms.
        final long ONE_HOUR = 60 * 60 * 1000;
        return ONE_HOUR;
    }

    public boolean getStateFlagValue(String stateItemKey) {
        Boolean retVal = false;
        if (appStateFlags.containsKey(stateItemKey)) {
            retVal = appStateFlags.get(stateItemKey);
        }
        return retVal;
    }

    /**
    * Sets a the state flag with the given key to the given value.
    * 
    * @param stateItemKey Key to set the state of
    * @param stateItemValue Value to set, true or false
    */
    public void setStateFlagValue(String stateItemKey, boolean stateItemValue) {
        SWATLog.d(LOG_TAG,
                String.format("Setting state '%s' to '%s'", stateItemKey, stateItemValue));
        appStateFlags.put(stateItemKey, stateItemValue);
    }

    @Override
    public void onCreate() {
        // Wall-clock start for SWAT_ON_CREATE_TIME_METRIC. It covers the steps up to the point
        // where the metric is recorded.
        long onCreateStartTime = System.currentTimeMillis();
        super.onCreate();
        SWATLog.d(LOG_TAG, "SWATApplication onCreate");

        // Installed before the render-process check, so both processes log uncaught exceptions.
        handleUncaughtExceptions();

        final AmazonWebKitFactory webkitFactory = AmazonWebKitFactories.getDefaultFactory();

        // The code below should not run in the render process.
        if (webkitFactory.isRenderProcess(this)) {
            return;
        }

        // Warm up webkit in the background.
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Sets up the instance here because getInstance is read on the next line in this
                // background thread.
                WebAppMetrics wm = WebAppMetrics.setupInstance(SWATApplication.this);
                MetricEvent webkitWarmTimer = WebAppMetrics.getInstance().startTimer(LOG_TAG,
                        METRIC_WEBKIT_WARM);
                Context ctx = SWATApplication.this.getApplicationContext();
                SWATWebKitFactory.warmUp(ctx, webkitFactory);
                wm.stopTimer(webkitWarmTimer, METRIC_WEBKIT_WARM);
            }
        });

        // Debug builds only. Each monitor also needs its own system property set to "1".
        if (BuildConfig.DEBUG) {
            StrictMode.enableDefaults();

            monitorCpuUsage();
            monitorMemUsage();
            monitorMethodTraces();

        }

        // Crash mitigation reads from disk, so allow disk reads while it runs.
        StrictModeUtil.allowDiskReadsAndRun(new Runnable() {

            public void run() {

                // setupInstance is called here too because this step runs on the main thread and
                // may finish before the warm-up task.
                WebAppMetrics wm = WebAppMetrics.setupInstance(SWATApplication.this);
                MetricEvent mitigateCrashTimer = wm.startTimer(LOG_TAG,
                        METRIC_MITIGATE_CRASH);
                // Runs synchronously, so a leftover dirty flag is read, handled and cleared before
                // onCreate returns.
                SWATApplication.this.getCrashMitigator().mitigateWebCoreCrash();
                wm.stopTimer(mitigateCrashTimer, METRIC_MITIGATE_CRASH);

            }
        });

        // Initialize MAP API with the application context.
        MAPInit.getInstance(this).initialize();

        // Record how long onCreate took.
        ExecutionUtil.recordMetricAsync(SWAT_ON_CREATE_TIME_METRIC,
                System.currentTimeMillis() - onCreateStartTime);

        // Kick off OAuth token refresh asynchronously in background.
        AuthTokenUtils.refreshTokensAsync(this);

        handleInstrumentationTests();

        // Let the CMS lifecycle manager know the application was created.
        CMSLifecycleManager cmsLifecycleManager = CMSLifecycleManagers.getInstance(this);
        cmsLifecycleManager.onSWATApplicationCreate();
    }

    /**
     * Sets the passed intent that launched the app
     * 
     * @param startIntent
     */
    public void setOpenIntent(Intent startIntent) {
        openIntent = startIntent;
    }

    /**
     * @return The intent that launched this app, or null if none was set.
     */
    @CheckForNull
    public Intent getOpenIntent() {
        return openIntent;
    }

    public void setActivity(BaseWebAppActivity activity) {
        this.activity = activity;
    }

    @CheckForNull
    public BaseWebAppActivity getActivity() {
        return this.activity;
    }

    /**
     * Accessor for the singleton AuthTokenDAO used by this
     * {@link SWATApplication}. On the main thread use
     * {@link #getAuthTokenDAOAsync()} instead.
     * 
     * @return The singleton {@link AuthTokenDAO} instance.
     */
    public AuthTokenDAO getAuthTokenDAO() {
        // Double-checked locking: the local copy avoids a second volatile read on the fast path.
        // The first call builds the DAO on the calling thread.
        AuthTokenDAO result = authTokenDao;
        if (result == null) {
            synchronized (AuthTokenDAO.class) {
                result = authTokenDao;
                if (result == null) {
                    result = new AuthTokenDAO(getApplicationContext(), threadPool);
                    authTokenDao = result;
                }
            }
        }
        return result;
    }

    /**
     * Get the {@link AuthTokenDAO} asynchronously on the thread pool.
     * 
     * @return Future for the authTokenDao system-wide.
     */
    @Nonnull
    public Future<AuthTokenDAO> getAuthTokenDAOAsync() {
        // The Future resolves to the same singleton that getAuthTokenDAO returns.
        return threadPool.submit(new Callable<AuthTokenDAO>() {
            @Override
            public AuthTokenDAO call() {
                return getAuthTokenDAO();
            }
        });
    }

    /**
     * Only one EventTransport is ever built. Unlike the other accessors, this one reads the
     * volatile field again on return.
     */
    public static EventTransport getEventTransport() {
        EventTransport result = eventTransport;
        if (result == null) {
            synchronized (EventTransport.class) {
                if (eventTransport == null) {
                    eventTransport = EventTransportImpl.getBuilder()
                            .withClassSignature(EventSubscriber.class).build();
                }
            }
        }
        return eventTransport;
    }

    /**
     * Accessor for the singleton UrlCacher used by this
     * {@link SWATApplication}.
     * 
     * @return The singleton {@link UrlCacher} instance.
     */
    public UrlCacher getUrlCacher() {
        UrlCacher result = urlCacher;
        if (result == null) {
            synchronized (UrlCacher.class) {
                result = urlCacher;
                if (result == null) {
                    result = new UrlCacher();
                    urlCacher = result;
                }
            }
        }
        return result;
    }

    /**
     * Accessor for the singleton ServiceDataUrlFormats used by this
     * {@link SWATApplication}.
     * 
     * @return The singleton {@link ServiceDataUrlFormats} instance.
     */
    public ServiceDataUrlFormats getServiceDataUrlFormats() {
        ServiceDataUrlFormats result = serviceDataUrlFormats;
        if (result == null) {
            synchronized (ServiceDataUrlFormats.class) {
                result = serviceDataUrlFormats;
                if (result == null) {
                    result = new ServiceDataUrlFormats(getApplicationContext());
                    serviceDataUrlFormats = result;
                }
            }
        }
        return result;
    }

    /**
     * Accessor for the singleton SWATCrashMitigator used by this
     * {@link SWATApplication}.
     * 
     * @return The singleton {@link SWATCrashMitigator} instance.
     */
    public SWATCrashMitigator getCrashMitigator() {
        // Locks on the SWATCrashMitigator class object. The instance is built from the application
        // context, not from this Application.
        SWATCrashMitigator result = crashMitigator;
        if (result == null) {
            synchronized (SWATCrashMitigator.class) {
                result = crashMitigator;
                if (result == null) {
                    result = new SWATCrashMitigator(getApplicationContext());
                    crashMitigator = result;
                }
            }
        }
        return result;
    }

    /**
     * Helper method to retrieve a flag indicating if the {@link AuthTokenDAO} has been
     * instantiated.
     * 
     * @return A boolean flag indicating wether or not the {@link AuthTokenDAO} has been
     *         instantiated.
     */
    public boolean isAuthTokenDAOInstantiated() {
        // Only checks the field and never creates the DAO.
        return authTokenDao != null;
    }

    public void setUIUpdateHandler(KindleStoreUIUpdateHandler uiHandler) {
        this.uiUpdateHandler = uiHandler;
    }

    @CheckForNull
    public KindleStoreUIUpdateHandler getUIUpdateHandler() {
        return this.uiUpdateHandler;
    }

    /**
     * Check if any activity from the App package is in foreground
     * 
     * @return foreground state
     */
    public static synchronized boolean isForeground() {
        return activityIsForeground;
    }

    /**
     * Notify when activity is resumed
     */
    public static synchronized void activityResumed() {
        activityIsForeground = true;
        // lastPauseTS is 0 until the first pause, so the duration stays null. Example: paused at
        // 10,000 ms and resumed at 12,500 ms gives 2,500.
        if (lastPauseTS > 0) {
            lastIdleTimeDuration = SystemClock.elapsedRealtime() - lastPauseTS;
        }
        // A negative duration is not meaningful, so clear it.
        if (lastIdleTimeDuration != null && lastIdleTimeDuration < 0) {
            lastIdleTimeDuration = null;
        }
    }

    /**
     * Notify when activity is paused
     */
    public static synchronized void activityPaused() {
        activityIsForeground = false;
        lastPauseTS = SystemClock.elapsedRealtime();
    }

    /**
     * @return the difference in ms between the last activity paused event and
     * the activity resumed event. Can be 0, positive number or null if first.
     */
    public static Long getBackgroundTimeDuration() {
        return lastIdleTimeDuration;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_MODERATE and above, memory is freed in every live SWATWebView. Lower
        // levels are only logged.
        if (level >= Application.TRIM_MEMORY_MODERATE) {
            SWATLog.d(LOG_TAG, String.format("onTrimMemory %d >= TRIM_MEMORY_MODERATE", level));
            List<SWATWebView> wvInstances = SWATWebView.getAllInstances();
            for (SWATWebView wv : wvInstances) {
                SWATLog.d(LOG_TAG, "freeing webview memory");
                wv.freeMemory();
            }
        } else {
            SWATLog.d(LOG_TAG, String.format("onTrimMemory %d < TRIM_MEMORY_MODERATE", level));
        }

    }

    /**
     * The test is whether the mock-context class can be loaded at all. Nothing changes in release
     * builds.
     */
    private void handleInstrumentationTests() {
        // If debug build, determine if you are instrumenting the application. If so MAP should
        // understand it is running in a test.
        if (BuildConfig.DEBUG) {
            try {
                Class.forName("android.test.mock.MockContext");
                MAPInit.setIsRunningInFunctionalTest(true); //In a mock test
            } catch (ClassNotFoundException cnfEx) {
                //Not in a mock test
            }
        }
    }

    /**
     * Used for diagnostics, setup a hook for the system to catch uncaught exceptions thrown
     * so they can be logged. The exception is then passed on to the previous default handler.
     */
    private void handleUncaughtExceptions() {
        // The previous handler is captured before it is replaced, so every crash is still passed
        // on after it is logged.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread
                .getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler loggingExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                SWATLog.e(LOG_TAG, ex.getMessage(), ex);
                if (null != defaultUncaughtExceptionHandler)
                defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        };

        //setting the exception handler throws if a permission is not granted
        try {
        Thread.setDefaultUncaughtExceptionHandler(loggingExceptionHandler);
        }
        catch (SecurityException ex) {
            //ignored, the logging handler is simply not installed
        }

    }

    private void monitorCpuUsage() {
        // The property "<package>.monitor.cpu" must be exactly "1". If it is unset, the default
        // "0" keeps the monitor off.
        String monitorCpu = SystemProperties.get(getPackageName() + ".monitor.cpu", "0");

        if (monitorCpu.equals("1")) {
            CpuMonitor.startAndSave(this);
        }
    }

    private void monitorMemUsage() {
        // Same rule, using "<package>.monitor.mem".
        String monitorMem = SystemProperties.get(getPackageName() + ".monitor.mem", "0");

        if (monitorMem.equals("1")) {
            MemMonitor.startAndSave(this);
        }
    }

    private void monitorMethodTraces() {
        // Same rule, using "<package>.monitor.trace".
        String monitorTrace = SystemProperties.get(getPackageName() + ".monitor.trace", "0");

        if (monitorTrace.equals("1")) {
            TraceMonitor.startMethodTracing();
        }
    }

}
