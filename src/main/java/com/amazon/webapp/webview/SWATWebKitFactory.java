package com.amazon.webapp.webview;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.android.webkit.AmazonCookieSyncManager;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.api.NativeConfig;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class for interacting with the WebKit factory.
 *
 */
public class SWATWebKitFactory {

    private static final String LOG_TAG = "SWAT-WebkitFactory";

    /**
     * Used for metrics aggregation.
     */
    private static final String METRIC_ERROR_WEBKITFACTORY_INIT_FAILED = "webkitFactoryInitFailed";

    /**
     * Used for metrics aggregation.
     */
    private static final String METRIC_WEBKIT_FACTORY_INIT = "webkitFactoryInit";

    private static final String BUILD_TYPE_ENG = "eng";

    private static AtomicBoolean webkitFactoryInitialized = new AtomicBoolean(false);
    // True if we've set up rendering stats with the WebKitFactory.
    private static boolean setRenderingStatsEnabledCalled = false;

    /**
     * This is a set, so duplicate options collapse and their order is unspecified. Options added
     * after initialization are never applied.
     */
    private static final Set<String> dynamicOptions = new HashSet<String>();

    private static final List<String> staticOptions;
    static {
        // The capacity of 6 is the largest number of static options added below.
        ArrayList<String> options = new ArrayList<String>(6);
        options.add("enable-preparsed-js-caching");
        options.add("enable-static-prepaint");

        // Texture and recycling options are not applied on Apollo devices.
        if (!"Apollo".equalsIgnoreCase(Build.PRODUCT)) {
            options.add("disable-aggressive-texture-free");
            options.add("disable-unowned-eviction");
            options.add("enable-non-visible-recycle");
            options.add("enable-aggressive-recycle");
        }

        staticOptions = Collections.unmodifiableList(options);
    }

    /**
     * Whether we are running in Chromium mode as opposed to standard Android
     * WebView.
     */
    public static boolean isChromium() {
        return "com.amazon.android.webkit.embedded.EmbeddedWebKitFactory"
                .equals(AmazonWebKitFactories.getDefaultFactory().getClass().getName());
    }

    public static void addDynamicOptions(List<String> options) {
        dynamicOptions.addAll(options);
    }

    /**
     * Builds the init options: the static and dynamic options, followed by the prepaint
     * rows and columns derived from the display size and tile size.
     */
    public static List<String> getInitOptions(Context context) {
        List<String> options = new LinkedList<String>();

        // figure out the size of the display for setting prepaint rows
        // and columns.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        // heuristically determine appropriate number of tiles and tilesize
        // for display
        int tileSize = 256;
        // Use 512-pixel tiles when 256-pixel tiles would give 40 or more. Example: 1920x1080 gives
        // 7*4=28 tiles, so size 256 with 7 columns and 8 prepaint rows. 2560x1600 gives 10*6=60,
        // so size 512 with 5 columns and 6 rows. Integer division drops partial tiles.
        int numTilesX = (displaySize.x / tileSize);
        int numTilesY = (displaySize.y / tileSize);
        if (numTilesX * numTilesY < 40) {
            tileSize = 256;
        } else {
            tileSize = 512;
        }
        numTilesX = (displaySize.x / tileSize);
        numTilesY = (displaySize.y / tileSize);

        options.addAll(staticOptions);
        options.addAll(dynamicOptions);

        // prepaint approximately 2 frames of rows
        options.add("default-prepaint-rows=" + (numTilesY * 2));
        options.add("default-prepaint-columns=" + numTilesX);

        SWATLog.d(LOG_TAG, "AmazonWebKitFactory initialization options: " + Arrays.toString(options.toArray()));
        return options;
    }

    public static synchronized void initializeWebKitFactory(Context context) {
        final AmazonWebKitFactory webkitFactory = AmazonWebKitFactories.getDefaultFactory();
        // The flag is set only on the main thread, after initialize() returns. If that throws, it
        // stays false and a later call retries. This method is synchronized, so a second caller
        // waits and then sees the flag. A background caller waits on the class lock itself, which
        // frees it for the main thread meanwhile.
        if (webkitFactoryInitialized.get() || webkitFactory.isRenderProcess(context)) {
            return;
        }
        SWATLog.i(LOG_TAG,
                String.format("factory:%s, isChromium:%s", webkitFactory.getClass().getName(), isChromium()));
        // Posting to the main thread and then waiting from the main thread would block it forever,
        // so the main thread initializes inline.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // If we're already on the main thread,
            // just initialize it.
            initializeWebKitFactory(context, webkitFactory);
        } else {
            final Object monitor = SWATWebKitFactory.class;
            final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            try {
                synchronized (monitor) {
                    // Posted while holding the monitor so the notify cannot happen before we wait.
                    mainThreadHandler.post(new Runnable() {
                        public void run() {
                            try {
                                initializeWebKitFactory(context);
                            } finally {
                                synchronized (monitor) {
                                    monitor.notify();
                                }
                            }
                        }
                    });
                    SWATLog.i(LOG_TAG, "Waiting for webkit initialization to complete");
                    monitor.wait();
                }
            } catch (InterruptedException e) {
                SWATLog.e(LOG_TAG, "Exception waiting for webkitfactory to initialize", e);
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                        METRIC_ERROR_WEBKITFACTORY_INIT_FAILED);
            }
        }
    }

    public static void warmUp(Context context, AmazonWebKitFactory webkitFactory) {
        setRenderingStatsEnabled(context, webkitFactory);
        webkitFactory.warmUp(context, getInitOptions(context));
    }

    private static void instantiateWebKitFactory(Context context, AmazonWebKitFactory webkitFactory) {
        SWATLog.i(LOG_TAG, "Initializing AmazonWebKitFactory");
        setRenderingStatsEnabled(context, webkitFactory);
        MetricEvent timer = WebAppMetrics.getInstance().startTimer(LOG_TAG, METRIC_WEBKIT_FACTORY_INIT);
        webkitFactory.initialize(context, getInitOptions(context));
        WebAppMetrics.getInstance().stopTimer(timer, METRIC_WEBKIT_FACTORY_INIT);

        // Cookie acceptance is set only after initialize() has returned.
        webkitFactory.getCookieManager().setAcceptCookie(true);

        SWATLog.i(LOG_TAG, "Initializing AmazonCookieSyncManager");
        AmazonCookieSyncManager.initialize(context);
    }

    private static void setRenderingStatsEnabled(Context context, AmazonWebKitFactory webkitFactory) {
        // Only the first call sets rendering stats: enabled if switched on via NativeConfig
        // or on a debug build.
        if (!setRenderingStatsEnabledCalled) {
            // Only the first call decides. Later calls, including from warmUp with another
            // factory, change nothing.
            setRenderingStatsEnabledCalled = true;

            // Boolean.valueOf is true only for "true" in any case. A null or any other value
            // counts as false.
            boolean renderingStatsEnabled = Boolean.valueOf(NativeConfig.getConfigValue(context, "renderingStatsEnabled"));

            SWATLog.d(LOG_TAG, String.format("renderingStatsEnabled:%s", renderingStatsEnabled));
            if (renderingStatsEnabled || BuildConfig.DEBUG) {
                SWATLog.i(LOG_TAG, String.format("Enabling rendering stats because %s",
                        BuildConfig.DEBUG ? "we're on a debug build" : "it was enabled via NativeConfig"));
                webkitFactory.setRenderingStatsEnabled(true);
            } else {
                webkitFactory.setRenderingStatsEnabled(false);
            }
        }
    }

    private static void enableDevTools(Context context, AmazonWebKitFactory webkitFactory) {
        // These checks are skipped on 'eng' builds
        if (!BUILD_TYPE_ENG.equals(Build.TYPE)) {
            // Developer tools are enabled via a system property or on debug builds
            final String devtoolsFlag = SystemProperties.get(context.getPackageName() + ".devtools.on", "");
            boolean enabledViaFlag = "true".equals(devtoolsFlag);
            boolean enableDevtools = enabledViaFlag || BuildConfig.DEBUG;

            // Only enable them if the factory reports support for developer tools.
            boolean isDevToolsCapable = webkitFactory.getWebKitCapabilities().isDeveloperToolsSupported();

            if (enableDevtools && isDevToolsCapable) {
                webkitFactory.enableDeveloperToolsUnix(context.getPackageName() + ".devtools");
            }
        }
    }

    private static void initializeWebKitFactory(Context context, AmazonWebKitFactory webkitFactory) {
        // Off the main thread this only logs. The flag stays false, so a later call on the main
        // thread can still initialize.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            instantiateWebKitFactory(context, webkitFactory);
            // The flag is set before enableDevTools, so a failure there does not cause
            // reinitialization.
            webkitFactoryInitialized.set(true);
            enableDevTools(context, webkitFactory);
        } else {
            SWATLog.e(LOG_TAG, "Attemping initialize webKitFactory on non-main thread.");
        }
    }
}
