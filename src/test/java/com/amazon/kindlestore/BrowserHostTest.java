/*
 * Opens the store on a stub server, lets the page finish, and calls the PrivateBrowserHost object
 * that the page uses. The checks cover the scripts the host injects back, the ready handshake,
 * revealing the web view, forwarding external links, reader requests and replies, and the download
 * status of books.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amazon.kindle.cms.api.CMSStore;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.webapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** J6: the browser host, the reader's part and the download of books. */
@RunWith(RobolectricTestRunner.class)
public class BrowserHostTest {
    /**
     * Books are passed as the page passes them, as JSON with asin and type; the status reply
     * echoes this same id object.
     */
    private static final String BOOK_ONE = "{\"asin\":\"B000000001\",\"type\":\"EBOK\"}";
    private static final String BOOK_TWO = "{\"asin\":\"B000000002\",\"type\":\"MAGZ\"}";

    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private ActivityController<KindleStoreActivityGen6> store;
    private Application app;
    private BrowserHost host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Services for the reader and messaging actions are installed before the store opens, so
        // the intents for those actions resolve.
        StoreTestSupport.installService("com.example.reader", "com.amazon.webapp.msg.KINDLE_READER");
        StoreTestSupport.installService("com.example.messaging", "com.amazon.device.messaging.ACTION_FETCH_TODO");
        store = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        StoreTestSupport.pageFinished();
        // The host object is fetched by the name under which it was registered, so the calls below
        // take the same path as the page's calls.
        host = StoreTestSupport.jsObject("PrivateBrowserHost");
    }

    @Test
    public void readyPageGetsBrowserHostAndIsRevealed() {
        String scripts = StoreTestSupport.scripts();
        // The ready script carries host version 3, the app version and the device type.
        assertTrue(scripts.contains("window.BrowserHost = new Proxy"));
        assertTrue(scripts, scripts.contains("window.onKindleReady({\"hostVersion\":\"3\",\"apkVersion\":\"1.0\""));
        assertTrue(scripts.contains("\"deviceType\":\"A1TESTDEVICE\""));
        // The page calls the hook with the foregrounded method by name.
        host.kindleReady(false, "BACKED_IN");
        assertTrue(StoreTestSupport.scripts().contains("\"foregroundedMethod\":\"BACKED_IN\""));

        host.pageReady();
        // The reveal after pageReady runs on the main looper, so the looper is idled before
        // checking that the progress bar is hidden and the inner web view is shown.
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, store.get().findViewById(R.id.storeHostWebViewProgressBar).getVisibility());
        assertTrue(StoreTestSupport.innerWebView().isShown());

        // The link is not opened here; it is forwarded to the page as a NAVIGATION message, and
        // the message's parameters hold the URL.
        host.openInExternalBrowser("https://example.com/terms");
        assertTrue(StoreTestSupport.scripts().contains(
                "nativehost.postMessage({target: 'NAVIGATION',method: 'openInExternalBrowser',"
                        + "parameters: {url:'https://example.com/terms'}});"));
    }

    @Test
    public void openBookGoesToTheReaderAndItsAnswerToThePage() throws Exception {
        host.openBook(BOOK_ONE);
        // openBook starts the reader service with method openBook rather than starting an
        // activity.
        Intent request = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.webapp.msg.KINDLE_READER", request.getAction());
        assertEquals("openBook", request.getStringExtra("method"));

        Bundle answer = new Bundle();
        answer.putString("asin", "B000000001");
        answer.putBoolean("opened", true);
        // The bundle is sent back as the reader's openBookReply, and the host turns it into a
        // BrowserHost.openBookReply call on the page.
        StoreTestSupport.reply(request, "openBookReply", answer);
        assertTrue(StoreTestSupport.scripts().contains("BrowserHost.openBookReply({"));
    }

    @Test
    public void downloadOfEachBookIsFollowed() {
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        for (String book : new String[] {BOOK_ONE, BOOK_TWO}) {
            // Each checkTODO starts one fetch service that carries the test account id.
            host.checkTODO(book);
            Intent fetch = shadowApp.getNextStartedService();
            assertEquals("com.amazon.device.messaging.ACTION_FETCH_TODO", fetch.getAction());
            assertEquals("amzn1.account.TEST", fetch.getStringExtra("com.amazon.dcp.messaging.ACCOUNT_ID"));
        }
        // The second checkTODO follows the second book: an update for it changes its status.
        CMSStore.broadcastDownloadUpdate(app, 11, "AMZNID0/B000000002/2", "periodicals", 40,
                ItemLocation.DOWNLOADING_ACTIVE);
        // The update broadcast is handled on the main looper, so the looper is idled before the
        // status is asked for.
        ShadowLooper.idleMainLooper();
        host.bookStatus(BOOK_TWO);
        assertTrue(StoreTestSupport.scripts().contains("BrowserHost.bookStatusReply({\"percentDownloaded\":0.4,"
                + "\"id\":{\"asin\":\"B000000002\",\"type\":\"MAGZ\"},\"status\":2});"));

        // At 100 percent in the LOCAL location the reply changes to 1.0 with status 1.
        CMSStore.broadcastDownloadUpdate(app, 11, "AMZNID0/B000000002/2", "periodicals", 100, ItemLocation.LOCAL);
        ShadowLooper.idleMainLooper();
        host.bookStatus(BOOK_TWO);
        assertTrue(StoreTestSupport.scripts().contains("BrowserHost.bookStatusReply({\"percentDownloaded\":1.0,"
                + "\"id\":{\"asin\":\"B000000002\",\"type\":\"MAGZ\"},\"status\":1});"));

        // A book it does not follow gets no answer.
        int before = StoreTestSupport.scripts().length();
        // The first book has had no download update, and asking for its status adds no script at
        // all, as the unchanged length shows.
        host.bookStatus(BOOK_ONE);
        assertEquals(before, StoreTestSupport.scripts().length());
    }
}
