/*
 * Sends the warm-up broadcast as another app would, runs the warmer service it starts on a worker
 * thread, and then opens the store on a detail page. It asks the web view client what it would
 * serve for given URLs, which shows what the warm-ups cached. setUp stores url formats that map
 * getDetail to the asin parameter and getBooks to query, with base URLs on the stub server. The
 * last part sends the cache-clear broadcast and checks what it removes and what it keeps.
 */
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

import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.webview.SWATWebView;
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

/** J13: detail and search answers are fetched ahead and served to the web view; a cache clear empties the caches. */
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
        // The warm-ups here run on Wi-Fi.
        WarmerTest.setNetwork(ConnectivityManager.TYPE_WIFI);
        // The page's url formats, as it sets them through NativeConfig.
        app.getSharedPreferences("WebAppConfig", Context.MODE_PRIVATE).edit().putString("urlformats",
                "{\"urlParamsFormats\":{\"getDetail\":[\"asin\"],\"getBooks\":[\"query\"]},\"baseUrls\":{\"getDetail\":\""
                        + server.getBaseUrl() + "/external?method=getDetail\",\"getBooks\":\""
                        + server.getBaseUrl() + "/external?method=getBooks\"}}").commit();
    }

    @Test
    public void detailAndSearchAreWarmedAndServedThenCachesClear() throws Exception {
        // A broadcast without extras is refused quietly.
        warm();
        // B000000009 is requested from the server but never cached, as the await below checks;
        // served() then gives null for it.
        warm("destination", "DETAIL", "asin", "B000000001");
        warm("destination", "DETAIL", "asin", "B000000002");
        warm("destination", "DETAIL", "asin", "B000000009");
        warm("destination", "SEARCH", "query", "collins");
        // The cache is checked by the URL built from the base URL plus the asin, while the
        // server's log records the same request as /external?asin=...&method=getDetail.
        String unknown = server.getBaseUrl() + "/external?method=getDetail&asin=B000000009";
        // Waits until the last detail warm-up has reached the server and left nothing cached, so
        // the store opened below sees the warmer's final state.
        assertTrue(StoreTestSupport.await(() -> server.getRequests().contains("/external?asin=B000000009&method=getDetail")
                && !((SWATApplication) app).getUrlCacher().isCached(unknown)));

        // served() only needs the inner web view's client, so the page is never reported finished
        // here.
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "DETAIL", "asin", "B000000001"));
        // A non-null intercepted response means the body comes from the warmed cache; each cached
        // detail body names its title.
        assertTrue(served(server.getBaseUrl() + "/external?method=getDetail&asin=B000000001").contains("\"The Moonstone\""));
        assertTrue(served(server.getBaseUrl() + "/external?method=getDetail&asin=B000000002").contains("\"The Woman in White\""));
        assertNull(served(unknown));
        String books = served(server.getBaseUrl() + "/external?method=getBooks&query=collins");
        // The search answer for "collins" holds both titles and no "Doyle" entry; its body is the
        // failure message.
        assertTrue(books, books.contains("The Moonstone") && books.contains("The Woman in White") && !books.contains("Doyle"));

        // The cache clear broadcast: cookies, the warmer's timestamp and the web views go.
        CookieManager.getInstance().setCookie(server.getBaseUrl(), "session-id=1");
        // Writes a timestamp so the check below shows the clear reset it to 0.
        new AndroidWebViewWarmerTimestamps().updateLastRefreshedTimestamp(app);
        app.sendBroadcast(new Intent("com.amazon.webapp.CLEAR_CACHE"));
        ShadowLooper.idleMainLooper();
        // The clear broadcast starts a warmer service intent, run here on a worker thread until it
        // ends.
        WarmerTest.runService(shadowApp.getNextStartedService());
        assertNull(CookieManager.getInstance().getCookie(server.getBaseUrl()));
        assertEquals(0, new AndroidWebViewWarmerTimestamps().getLastRefreshTimestamp(app));
        assertTrue(SWATWebView.getAllInstances().isEmpty());
        // The account's tokens go; the device's stay.
        assertEquals("A1TESTDEVICE", app.getSharedPreferences("auth", Context.MODE_PRIVATE)
                .getString("DeviceType.com.amazon.webapp", null));
    }

    /** Sends the warm-up broadcast with the extras and runs the service it starts. */
    private void warm(String... extras) throws Exception {
        // getNextStartedService takes the started intent off the list, so each call runs the
        // service its own broadcast started.
        Intent intent = new Intent("com.amazon.webapp.WARM_DETAIL_PAGE");
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        WarmerTest.runService(shadowApp.getNextStartedService());
    }

    /** @return what the store's web view is served for the url, or null when it goes to the network */
    private static String served(String url) throws Exception {
        WebView inner = StoreTestSupport.innerWebView();
        // shouldInterceptRequest returns null for requests left to the network; otherwise the body
        // is read as UTF-8.
        WebResourceResponse served = Shadows.shadowOf(inner).getWebViewClient().shouldInterceptRequest(inner, get(url));
        return served == null ? null : IOUtils.toString(served.getData(), "UTF-8");
    }

    private static WebResourceRequest get(String url) {
        // A GET with no headers, not for the main frame, with no redirect or gesture; only the URL
        // varies.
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
