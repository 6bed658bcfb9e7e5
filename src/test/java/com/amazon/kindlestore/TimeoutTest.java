/*
 * Opens the store on Wi-Fi and never reports the page finished, so the page never comes alive in
 * time. It waits for the alert, checks that its message is the default error string, and presses
 * the positive button, expecting the activity to be finishing.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import com.amazon.webapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J3: a page that does not come alive in time (30 s on Wi-Fi) brings the exit dialog, which leaves the store. */
@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Before
    public void setUp() throws Exception {
        // Wi-Fi selects the 30 s limit; the wait below allows 40 s.
        WarmerTest.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void pageNotReadyInTimeShowsTheExitDialog() throws Exception {
        KindleStoreActivityGen6 store = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE")).get();
        long start = System.currentTimeMillis();
        // Each await lasts about 10 s, so the loop repeats it until a dialog shows or 40 s of wall
        // time pass, leaving room over the 30 s limit.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() - start < 40000) {
            StoreTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getMessage returns a CharSequence, hence toString before comparing.
        assertEquals(store.getString(R.string.default_error_msg), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(store.isFinishing());
    }
}
