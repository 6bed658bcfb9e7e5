package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.amazon.webviewwarmer.AndroidWebViewWarmerTimestamps;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

/** J13: a detail page is fetched ahead and served to the web view; a cache clear empties the caches. */
@RunWith(RobolectricTestRunner.class)
public class WarmPageTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        WarmerTest.setNetwork(ConnectivityManager.TYPE_WIFI);
        // The page's url formats, as it sets them through NativeConfig.
        app.getSharedPreferences("WebAppConfig", Context.MODE_PRIVATE).edit().putString("urlformats",
                "{\"urlParamsFormats\":{\"getDetail\":[\"asin\"]},\"baseUrls\":{\"getDetail\":\""
                        + server.getBaseUrl() + "/external?method=getDetail\"}}").commit();
    }

    @Test
    public void detailIsWarmedAndServedThenCachesClear() throws Exception {
        // A broadcast without extras is refused quietly.
        app.sendBroadcast(new Intent("com.amazon.webapp.WARM_DETAIL_PAGE"));
        ShadowLooper.idleMainLooper();
        WarmerTest.runService(shadowApp.getNextStartedService());

        app.sendBroadcast(new Intent("com.amazon.webapp.WARM_DETAIL_PAGE")
                .putExtra("destination", "DETAIL").putExtra("asin", "B000000001"));
        ShadowLooper.idleMainLooper();
        WarmerTest.runService(shadowApp.getNextStartedService());
        String url = server.getBaseUrl() + "/external?method=getDetail&asin=B000000001";
        assertTrue(StoreTestSupport.await(() -> server.getRequests().contains("/external?asin=B000000001&method=getDetail")));

        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "DETAIL", "asin", "B000000001"));
        WebView inner = StoreTestSupport.innerWebView();
        WebResourceResponse served = Shadows.shadowOf(inner).getWebViewClient().shouldInterceptRequest(inner, get(url));
        assertEquals(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/storeserver/data/getDetail.json").toPath())), IOUtils.toString(served.getData(), "UTF-8"));
        assertNull(Shadows.shadowOf(inner).getWebViewClient().shouldInterceptRequest(inner,
                get(server.getBaseUrl() + "/external?method=getDetail&asin=B000000009")));

        // The cache clear broadcast: cookies, the warmer's timestamp and the web views go.
        CookieManager.getInstance().setCookie(server.getBaseUrl(), "session-id=1");
        new AndroidWebViewWarmerTimestamps().updateLastRefreshedTimestamp(app);
        app.sendBroadcast(new Intent("com.amazon.webapp.CLEAR_CACHE"));
        ShadowLooper.idleMainLooper();
        WarmerTest.runService(shadowApp.getNextStartedService());
        assertNull(CookieManager.getInstance().getCookie(server.getBaseUrl()));
        assertEquals(0, new AndroidWebViewWarmerTimestamps().getLastRefreshTimestamp(app));
        assertTrue(com.amazon.webapp.webview.SWATWebView.getAllInstances().isEmpty());
        // The account's tokens go; the device's stay.
        assertEquals("A1TESTDEVICE", app.getSharedPreferences("auth", Context.MODE_PRIVATE)
                .getString("DeviceType.com.amazon.webapp", null));
    }

    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
