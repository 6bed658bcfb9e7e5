/*
 * Checks which device broadcasts make the warmer fetch the store page, its app cache manifest and
 * stylesheet in the background. It also checks how the refresh timestamp, the repeating timer
 * alarm and a cache clear decide whether later runs fetch again. The tests set the active network
 * through the connectivity shadow, send broadcasts, take the service intent the app started, and
 * run WebViewWarmerService.onHandleIntent on its own thread while the main looper idles.
 * setNetwork and runService are package-visible, and the other warmer tests in the package use
 * them.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.webapp.webview.AppCacheCallback;
import com.amazon.webviewwarmer.AndroidWebViewWarmerTimestamps;
import com.amazon.webviewwarmer.WebViewWarmerService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J13: device events warm and prime the store page and its app cache in the background. */
@RunWith(RobolectricTestRunner.class)
public class WarmerTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
    }

    /**
     * Reports a connected, available network of the given type; the warm-up checks here differ
     * between TYPE_WIFI and TYPE_MOBILE.
     */
    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the service the app started, as the device runs it, until it stops. */
    static void runService(Intent intent) throws Exception {
        // create() runs onCreate, then onHandleIntent is called directly on a worker thread,
        // because it can wait on work it posts to the main looper, which runInBackground keeps
        // idling.
        WebViewWarmerService service = Robolectric.buildService(WebViewWarmerService.class, intent).create().get();
        StoreTestSupport.runInBackground(() -> service.onHandleIntent(intent));
    }

    @Test
    public void eventsWarmTheStoreOnWifiOnly() throws Exception {
        // Wall-clock start, used for the timestamp check and the 60 s budget.
        long start = System.currentTimeMillis();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        // On mobile data the unlock broadcast starts no service.
        assertNull(shadowApp.getNextStartedService());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The service may start only once posted work runs, so the test waits with peek, which
        // leaves the intent for getNextStartedService.
        StoreTestSupport.await(() -> shadowApp.peekNextStartedService() != null);
        Intent warm = shadowApp.getNextStartedService();
        assertEquals("com.amazon.webapp.prefetch.KINDLE_STORE", warm.getAction());
        runService(warm);
        // The page request must carry the periodicals storefront context; the message lists every
        // request on failure.
        assertTrue(server.getRequests().toString(), server.getRequests().stream().anyMatch(r -> r.startsWith("/store?")
                && r.contains("storefront-context=periodicals")));
        assertTrue(server.getRequests().contains("/store.appcache"));
        assertTrue(server.getRequests().contains("/store.css"));
        // The refresh timestamp must be no earlier than the test's start.
        assertTrue(new AndroidWebViewWarmerTimestamps().getLastRefreshTimestamp(app) >= start);
        assertTrue(System.currentTimeMillis() - start < 60000);

        // Refreshed within the interval: the next event warms nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        // The timestamp just written falls within the interval, so the second unlock starts
        // nothing.
        assertNull(shadowApp.getNextStartedService());

        // The first-run broadcast sets the repeating alarm of the warmer.
        app.sendBroadcast(new Intent("com.amazon.kindle.tablet.ftue_free_for_all"));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next alarm's PendingIntent holds the saved intent, tagged with the TIMER reason.
        Intent timer = Shadows.shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("TIMER", timer.getStringExtra("intentWarmReason"));
    }

    @Test
    public void primeLoadsTheStoreInTheWebViewAndTimerSkipsCachedPages() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent("com.amazon.kindle.tablet.ftue_free_for_all"));
        ShadowLooper.idleMainLooper();
        // The timer intent is taken from the scheduled alarm rather than built, so it is exactly
        // what the alarm holds.
        Intent timer = Shadows.shadowOf(Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        // A first timer run fetches the store, so the prime below has a cached page to find.
        runService(timer);
        // The primed page loads, the page's callback ends the wait, and the page is found in the cache.
        assertEquals("succeeded", prime());

        // Inside the interval, with every page cached, the timer warms nothing.
        int requests = server.getRequests().size();
        // The same request count as before shows that this run asked the server for nothing.
        runService(timer);
        assertEquals(requests, server.getRequests().size());

        // A cache clear empties the app cache: priming finds nothing and the timer warms again.
        app.sendBroadcast(new Intent("com.amazon.webapp.CLEAR_CACHE"));
        ShadowLooper.idleMainLooper();
        // Running the service the clear started empties the caches; prime then reports failed.
        runService(shadowApp.getNextStartedService());
        assertEquals("failed", prime());
        runService(timer);
        // Any new request shows the timer warmed again.
        assertTrue(server.getRequests().size() > requests);
    }

    /** Primes the bookstore as the device asks and plays the page; @return how the prefetch ended */
    private String prime() throws Exception {
        // Logs and started services are cleared, so the started intent and the log line parsed
        // below belong to this prime only.
        ShadowLog.clear();
        shadowApp.clearStartedServices();
        app.sendBroadcast(new Intent("com.amazon.webapp.books.PRIME"));
        ShadowLooper.idleMainLooper();
        Intent prime = shadowApp.getNextStartedService();
        WebViewWarmerService service = Robolectric.buildService(WebViewWarmerService.class, prime).create().get();
        // onHandleIntent blocks waiting for the page, so it runs on a thread whose state the test
        // can watch.
        Thread worker = new Thread(() -> service.onHandleIntent(prime));
        worker.start();
        // The service waits for the page once it has posted the prefetch to the main thread.
        assertTrue(StoreTestSupport.await(() -> worker.getState() == Thread.State.TIMED_WAITING && Arrays
                .stream(worker.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("runPrefetch"))));
        ShadowLooper.idleMainLooper();
        // The loaded URL is a store URL with the prefetch ref fragment.
        assertTrue(StoreTestSupport.loadedUrl().matches(".*/store\\?.*#ref_=com\\.amazon\\.webapp_prefetch"));
        long start = System.currentTimeMillis();
        // Calling the page's AppCacheCallback ends the service's wait, and the worker must then
        // end within 10 s.
        StoreTestSupport.<AppCacheCallback>jsObject("AppCacheCallback").onAppCacheComplete();
        assertTrue(StoreTestSupport.await(() -> !worker.isAlive()));
        assertTrue(System.currentTimeMillis() - start < 10000);
        // The result is the word after "instance" in the first matching log line, e.g. "prefetch
        // via webview instance succeeded" splits to index 4 = "succeeded"; get() throws if no such
        // line was logged.
        return ShadowLog.getLogsForTag("SWAT-WarmerService").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("prefetch via webview instance ")).findFirst().get().split(" ")[4];
    }
}
