package com.amazon.kindlestore;

import android.content.Context;
import android.content.Intent;

import com.amazon.identity.auth.device.api.AccountStore;
import com.amazon.webapp.webview.SWATWebView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import storeserver.StoreStubServer;

/**
 * Starts the stub server, points the app's dynamic config at it, registers the device in the
 * sign-in stand-in and opens the store as the launcher or another app would.
 */
public class StoreTestSupport {
    public static final String OPEN_STORE = "com.amazon.webapp.msg.openWebApp.KINDLE_STORE";

    public static StoreStubServer startServer(Context context) throws Exception {
        StoreStubServer server = new StoreStubServer().start();
        context.getSharedPreferences("STORE_DYNAMIC_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("domain", server.getBaseUrl())
                .putString("cdnDomain", server.getBaseUrl())
                .putString("externalServicePath", StoreStubServer.EXTERNAL_SERVICE_PATH)
                .commit();
        return server;
    }

    public static void registerDevice() {
        AccountStore.clear();
        AccountStore.setAccount("amzn1.account.TEST");
        AccountStore.putDeviceData("DeviceType.com.amazon.webapp", "A1TESTDEVICE");
        // The app keeps its registration answer for 3 seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    public static ActivityController<KindleStoreActivityGen6> open(Intent intent) {
        ActivityController<KindleStoreActivityGen6> controller =
                Robolectric.buildActivity(KindleStoreActivityGen6.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static Intent storeIntent(String... extras) {
        Intent intent = new Intent(OPEN_STORE);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    public static String loadedUrl() {
        SWATWebView webView = SWATWebView.getLastCreatedInstance();
        return webView == null ? null : webView.getUrl();
    }
}
