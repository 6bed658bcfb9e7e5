/*
 * Checks that a connectivity broadcast takes two paths. With the store in front, the page gets an
 * onNetworkStatusChanged event of type WIFI and no service starts. Once the activity is paused and
 * stopped, the same broadcast on Wi-Fi starts a service whose warm reason is WIFI_ON.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J15: a connectivity change reaches the page in front, and on Wi-Fi in the back asks the warmer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Test
    public void changeReachesThePageAndTheWarmer() {
        ActivityController<KindleStoreActivityGen6> store =
                StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        StoreTestSupport.pageFinished();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Services started while the store opened are cleared, so only those caused by the
        // broadcasts are seen.
        app.clearStartedServices();

        // The network is switched to Wi-Fi before the broadcast, so the event reports WIFI.
        WarmerTest.setNetwork(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper 500 ms ahead runs work that the broadcast posted or delayed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(StoreTestSupport.scripts().contains(
                "nativehost.triggerNativeEvent('nativehost.onNetworkStatusChanged', {\"type\":\"WIFI\"});"));
        assertEquals(null, app.getNextStartedService());

        // The network is still Wi-Fi, so the broadcast sent in the background goes to the warmer
        // instead of the page.
        store.pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent warm = app.getNextStartedService();
        assertEquals("WIFI_ON", warm.getStringExtra("intentWarmReason"));
    }
}
