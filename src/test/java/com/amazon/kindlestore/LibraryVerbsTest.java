/*
 * Plays the library's side: it takes the store's content-management callback for the app's source
 * URI, runs verbs on item ids and checks the store intents they start. A receiver counts the add,
 * update and delete broadcasts of the library store, and the later steps wait on that count and on
 * the server's request log to see the lifecycle broadcasts take effect. setUp opens the bookstore
 * before the test begins, so the app is already running when the library calls in.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.amazon.kindle.cms.api.BookItem;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CMSStore;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.webapp.R;
import com.amazon.webapp.cms.CMSLifecycleEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J10: the library's verbs on a book open the store, and its lifecycle broadcasts reach the hooks.
 * (The app keeps singletons, so the whole path is one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryVerbsTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private Application app;
    /** The library's writes, counted on the main thread as its broadcasts arrive. */
    private final AtomicInteger writes = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(CMSStore.ACTION_ADD);
        filter.addAction(CMSStore.ACTION_UPDATE);
        filter.addAction(CMSStore.ACTION_DELETE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                writes.incrementAndGet();
            }
        }, filter);
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
    }

    @Test
    public void bookVerbsOpenTheStoreAndLifecycleBroadcastsRefetch() throws Exception {
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // Drops activities started while the store opened, so the next one read is the verb's.
        shadowApp.clearNextStartedActivities();
        Callback library = CMSStore.get().getCallback(Uri.parse(app.getString(R.string.cms_source_uri)));
        // The same source URI the callback was registered under.
        Uri source = Uri.parse(app.getString(R.string.cms_source_uri));

        // For this id with the open verb, the test expects a DETAIL destination with the id's
        // middle segment as the asin, in the ebooks context.
        assertEquals(Callback.Result.Success,
                library.execute(new CMSServer(), source, BookItem.getLibraryUri(), "AMZNID0/B000000001/0", "open"));
        Intent open = shadowApp.getNextStartedActivity();
        assertEquals(StoreTestSupport.OPEN_STORE, open.getAction());
        assertEquals("DETAIL", open.getStringExtra("destination"));
        Map<?, ?> params = (Map<?, ?>) open.getSerializableExtra("queryParams");
        assertEquals("B000000001", params.get("asin"));
        assertEquals("ebooks", params.get("storefront-context"));

        // An id ending in periodical, with explore, is expected to give the periodicals context.
        assertEquals(Callback.Result.Success,
                library.execute(new CMSServer(), source, BookItem.getLibraryUri(), "mlt/x/B000000002/periodical", "explore"));
        params = (Map<?, ?>) shadowApp.getNextStartedActivity().getSerializableExtra("queryParams");
        assertEquals("B000000002", params.get("asin"));
        assertEquals("periodicals", params.get("storefront-context"));

        // An id without the expected segments makes the callback report Failure.
        assertEquals(Callback.Result.Failure,
                library.execute(new CMSServer(), source, BookItem.getLibraryUri(), "bogus", "open"));

        // Waits for the first library writes, so the baseline taken below does not count them.
        assertTrue(StoreTestSupport.await(() -> writes.get() > 0));
        // The locale change reloads the nav panel kept on the device, here a newer one.
        try (FileOutputStream out = app.openFileOutput(app.getString(R.string.nav_panel_backup_data_file), 0)) {
            out.write(Files.readAllBytes(new File("stubs/storeserver/data/getNavPanelCampaign.json").toPath()));
        }
        // The locale change must add writes beyond this count.
        int before = writes.get();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertTrue(StoreTestSupport.await(() -> writes.get() > before));
        // The first-run broadcast fetches it from the server.
        long fetched = navPanelRequests();
        app.sendBroadcast(new Intent("com.amazon.kindle.tablet.ftue_free_for_all"));
        assertTrue(StoreTestSupport.await(() -> navPanelRequests() > fetched));

        // Unknown actions map to no event, and do_ftue maps to DO_FTUE only with /stores as the
        // second argument.
        assertNull(CMSLifecycleEvent.getEventForAction("com.example.UNKNOWN", null));
        assertNull(CMSLifecycleEvent.getEventForAction("com.amazon.kindle.tablet.do_ftue", "/elsewhere"));
        assertEquals(CMSLifecycleEvent.DO_FTUE, CMSLifecycleEvent.getEventForAction("com.amazon.kindle.tablet.do_ftue", "/stores"));
    }

    /**
     * Counts every logged request naming getNavPanelCampaign, whatever the answer was.
     */
    private long navPanelRequests() {
        return server.getRequests().stream().filter(r -> r.contains("method=getNavPanelCampaign")).count();
    }
}
