/*
 * Shared helpers for the store tests: a JUnit rule that starts the stub server and optionally
 * registers the device around each test, and helpers that open KindleStoreActivityGen6 with an
 * intent. Other helpers reach through the web view's shadow to its client, JavaScript objects and
 * run scripts, answer the store's requests as another app would, and run service work on a worker
 * thread. Most helpers idle the main looper after acting, so posted work has run before the caller
 * asserts. The static port is the one state shared across calls: once a server has reported its
 * port, every later server reuses it.
 */
package com.amazon.kindlestore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.amazon.identity.auth.device.api.AccountStore;
import com.amazon.kindlestore.navpanel.KindleStoreNavPanelCmsWorker;
import com.amazon.webapp.intent.WebAppIntentReceiver;
import com.amazon.webapp.webview.SWATWebView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import storeserver.StoreStubServer;

/**
 * Starts the stub server, points the app's dynamic config at it, registers the device in the
 * sign-in stand-in and opens the store as the launcher or another app would.
 */
public class StoreTestSupport {
    /** The stub server around each test, with the app pointed at it and, if asked, a registered device. */
    public static class Server extends ExternalResource {
        /**
         * Whether before() registers the device after starting the server.
         */
        private final boolean registered;
        private StoreStubServer server;

        public Server(boolean registered) {
            this.registered = registered;
        }

        @Override
        protected void before() throws Exception {
            server = startServer(RuntimeEnvironment.getApplication());
            if (registered) {
                registerDevice();
            }
        }

        @Override
        protected void after() {
            // A nav panel fetch ends within this test, with the update it posts to the main thread
            // a second later, not in the next test's setup.
            try {
                // Waits until no thread has a frame in the nav panel worker class; await's false
                // result is not checked, so teardown goes on after about 10 s even if a fetch is
                // still running.
                await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                        .anyMatch(frame -> frame.getClassName().startsWith(KindleStoreNavPanelCmsWorker.class.getName()))));
            } catch (Exception e) {
                // after() cannot declare the checked exception await may throw, so it is rethrown
                // unchecked.
                throw new AssertionError(e);
            }
            // Runs what the finished worker posted before the server stops.
            ShadowLooper.idleMainLooper();
            server.stop();
        }

        public String getBaseUrl() {
            return server.getBaseUrl();
        }

        public List<String> getRequests() {
            return server.getRequests();
        }

        public void answerWith(String method, String dataFile) {
            server.answerWith(method, dataFile);
        }

        public void startCompletionHost() throws Exception {
            server.startCompletionHost();
        }
    }

    public static final String OPEN_STORE = "com.amazon.webapp.msg.openWebApp.KINDLE_STORE";

    /** The app keeps its config for the life of the process, so the tests of a class share the port. */
    private static int port;

    /**
     * The first call passes the field's initial 0; the port the server then reports is stored, so
     * later servers in the process listen where the app's stored config already points.
     */
    public static StoreStubServer startServer(Context context) throws Exception {
        StoreStubServer server = new StoreStubServer(port).start();
        port = URI.create(server.getBaseUrl()).getPort();
        // The domain and CDN both point at the server; commit writes synchronously, so the values
        // are in place before the store is opened.
        context.getSharedPreferences("STORE_DYNAMIC_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("domain", server.getBaseUrl())
                .putString("cdnDomain", server.getBaseUrl())
                .putString("externalServicePath", StoreStubServer.EXTERNAL_SERVICE_PATH)
                .commit();
        return server;
    }

    public static void registerDevice() {
        AccountStore.setAccount("amzn1.account.TEST");
        AccountStore.putDeviceData("DeviceType.com.amazon.webapp", "A1TESTDEVICE");
        AccountStore.putAttribute("COR", "US");
        AccountStore.putAttribute("PFM", "A1PFMTEST");
        // The app keeps its registration answer for 3 seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    /**
     * setup() drives the activity through its creation lifecycle; the idle then runs work that
     * posted to the main looper before the controller is returned.
     */
    public static ActivityController<KindleStoreActivityGen6> open(Intent intent) {
        ActivityController<KindleStoreActivityGen6> controller =
                Robolectric.buildActivity(KindleStoreActivityGen6.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Extras are key, value pairs, so ("destination", "DETAIL", "asin", "B1") puts two extras; the
     * i + 1 < length test drops a trailing unpaired key, and no arguments give a bare action
     * intent.
     */
    public static Intent storeIntent(String... extras) {
        Intent intent = new Intent(OPEN_STORE);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The android.webkit.WebView the store's web view runs on. */
    public static WebView innerWebView() {
        // The inner web view is the first child of the last SWATWebView created, so these helpers
        // act on the most recently opened store.
        return (WebView) SWATWebView.getLastCreatedInstance().getChildAt(0);
    }

    /** The page finished loading: the web view tells its client. */
    public static void pageFinished() {
        WebView inner = innerWebView();
        // Invokes the client's onPageFinished by hand with the web view's current URL, then idles
        // so work it posts runs.
        Shadows.shadowOf(inner).getWebViewClient().onPageFinished(inner, inner.getUrl());
        ShadowLooper.idleMainLooper();
    }

    /** @return the object the web view holds under the JavaScript name, as the page calls it */
    @SuppressWarnings("unchecked")
    public static <T> T jsObject(String name) {
        // Unchecked cast: the caller's type parameter decides the type, and a wrong one fails only
        // where the caller uses the result.
        return (T) Shadows.shadowOf(innerWebView()).getJavascriptInterface(name);
    }

    /** @return every script run in the page so far, joined */
    public static String scripts() {
        // Idles first so scripts still posted to the main thread are included; callers compare
        // lengths of this joined string to isolate new scripts.
        ShadowLooper.idleMainLooper();
        return String.join("\n", SWATWebView.getLastCreatedInstance().getScripts());
    }

    /** Installs another app with a service for the action, as the device has it. */
    public static void installService(String packageName, String action) {
        // The service class is named packageName + ".Service", so "x.y" gives "x.y.Service";
        // addServiceIfNotPresent keeps repeated installs from adding it twice.
        ComponentName service = new ComponentName(packageName, packageName + ".Service");
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(action));
    }

    /**
     * Plays the other app: answers a request the store sent with its callback intent, delivered
     * to WebAppIntentReceiver.
     */
    public static void reply(Intent request, String method, Bundle params) throws Exception {
        // The reply is rebuilt from the URI the store put in its request's callbackIntent extra,
        // so it goes to the component the store named.
        Intent reply = Intent.parseUri(request.getStringExtra("callbackIntent"), Intent.URI_INTENT_SCHEME);
        reply.putExtra("ack", 1).putExtra("callback", true).putExtra("method", method).putExtra("params", params);
        // The receiver service is built with the reply and given a single start command.
        ServiceController<WebAppIntentReceiver> receiver = Robolectric.buildService(WebAppIntentReceiver.class, reply);
        receiver.create().startCommand(0, 1);
        // scripts() idles the main looper on each check; the wait lasts at most 100 × 20 ms = 2 s
        // and ends quietly if no script names the method.
        for (int i = 0; i < 100 && !scripts().contains(method); i++) {
            Thread.sleep(20);
        }
    }

    /** Runs work as a service's worker thread runs it, idling the main looper until it ends. */
    public static void runInBackground(Runnable work) throws Exception {
        // A one-slot array lets the lambda record the failure; it is written on the worker thread
        // and read only once the thread has ended or the wait has run out.
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(work);
        worker.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        worker.start();
        // The main looper keeps idling while waiting, so work the thread posts to the main thread
        // and then waits on can complete.
        await(() -> !worker.isAlive());
        if (failure[0] != null) {
            throw new AssertionError("the background work failed", failure[0]);
        }
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // At most 500 polls of 20 ms, about 10 s plus looper time; the last call's value is
        // returned, so a timeout yields false rather than throwing, and callers decide whether to
        // assert it.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return condition.call();
    }

    public static String loadedUrl() {
        SWATWebView webView = SWATWebView.getLastCreatedInstance();
        // Null when no store web view has been created yet.
        return webView == null ? null : webView.getUrl();
    }
}
