/*
 * Delivers device-messaging to-dos to the store's to-do handler, then checks the reply it
 * broadcasts and the URL the store opens next. deliverTodo builds the handler service and runs its
 * onHandleIntent through runInBackground; responses() reads back the status replies in broadcast
 * order, so index 0 belongs to the first to-do. A clear broadcast at the end must return the store
 * to its default base URL, so the steps must run in this order.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.dcp.messaging.MessagingHelper;
import com.amazon.dcp.messaging.TodoV1Message;
import com.amazon.kindlestore.dynconfig.KindleStoreTodoHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/** J14: a config pushed through the device messaging service points the store elsewhere; a clear undoes it. */
@RunWith(RobolectricTestRunner.class)
public class DynamicConfigTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
    }

    private void deliverTodo(String id, String topic, String text) throws Exception {
        Intent todo = new Intent("com.amazon.dcp.messaging.TODO").putExtra(TodoV1Message.EXTRA_ID, id)
                .putExtra(TodoV1Message.EXTRA_TOPIC, topic).putExtra(TodoV1Message.EXTRA_TEXT, text);
        // Built through Robolectric so the service's create step runs before any intent is
        // handled.
        KindleStoreTodoHandler handler = Robolectric.buildService(KindleStoreTodoHandler.class, todo).create().get();
        // The same intent is handed to onHandleIntent off the test thread instead of through the
        // service's start path.
        StoreTestSupport.runInBackground(() -> handler.onHandleIntent(todo));
    }

    /**
     * Filters by action, so other broadcasts the app sends don't shift the reply indexes.
     */
    private List<Intent> responses() {
        return shadowApp.getBroadcastIntents().stream()
                .filter(i -> MessagingHelper.ACTION_RESPONSE.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void pushedConfigIsUsedAndClearRestoresDefaults() throws Exception {
        // The text holds newline-separated key:value pairs: path replaces the store path and
        // queryArgsCommon adds an argument to the store URL.
        deliverTodo("todo-1", "V1.SET.ks.SCFG", "path:/newstore\nqueryArgsCommon:ref_=pushed");
        Intent reply = responses().get(0);
        assertEquals("todo-1", reply.getStringExtra("id"));
        // Status 1 is expected for an accepted topic; the later to-do under another topic expects
        // 2.
        assertEquals(1, reply.getIntExtra("status", 0));
        // Accepting the config is also expected to start the prefetch service.
        assertEquals("com.amazon.webapp.prefetch.KINDLE_STORE", shadowApp.getNextStartedService().getAction());

        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        String url = StoreTestSupport.loadedUrl();
        // The store is expected to use https even though the test server's base URL is http.
        assertTrue(url, url.startsWith(server.getBaseUrl().replace("http:", "https:") + "/newstore?"));
        assertTrue(url, url.contains("ref_=pushed"));

        deliverTodo("todo-2", "V1.SET.other", "path:/elsewhere");
        assertEquals(2, responses().get(1).getIntExtra("status", 0));

        app.sendBroadcast(new Intent("com.amazon.webapp.CLEAR_DYNAMIC_CONFIG"));
        // The clear broadcast is delivered on the main looper, so it is idled before the store is
        // opened again.
        ShadowLooper.idleMainLooper();
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        assertTrue(StoreTestSupport.loadedUrl(), StoreTestSupport.loadedUrl().startsWith("https://store.example.com/store?"));
    }
}
