/*
 * Walks the store through its guards in one test: no account, then no network, then a device
 * policy that disables the app. Each stage builds on the state the one before leaves, registering
 * the device and later restoring the network, so the steps can't be reordered. setUp stores a
 * session cookie for the server under the account's cookie attribute so the first stage can show
 * it is not applied, and tearDown removes the policy so later tests are not blocked.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;

import com.amazon.identity.auth.device.api.AccountStore;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.webapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J3: the store's guards: no account, no network, blocked by the device policy. J11: no account, no cookies. */
@RunWith(RobolectricTestRunner.class)
public class GuardsTest {
    /**
     * With false the first open is expected to find no account, as the first stage asserts.
     */
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(false);

    @Before
    public void setUp() throws Exception {
        // A JSON object mapping the server's base URL to a cookie string; without an account it
        // must not reach the CookieManager.
        AccountStore.putAttribute("com.amazon.dcp.sso.token.cookie.xmainAndXabcCookies",
                "{\"" + server.getBaseUrl() + "\":\"session-id=1\"}");
    }

    @After
    public void tearDown() {
        // Removes the disabled-apps entry set in the test, even when an assertion failed before
        // it.
        AmazonPolicyManager.setAttribute("POLICY_AMZN_APPS", "DISABLED_APPS", null);
    }

    /**
     * Yields null when no dialog was shown or the latest one is no longer showing, so the
     * assertions compare against null instead of throwing.
     */
    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? Shadows.shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void guardsStopTheStore() throws Exception {
        // No account registered: the no-account dialog, no page and no cookies.
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        assertEquals("Register this device to an account to use the store.", shownMessage());
        assertNull(StoreTestSupport.loadedUrl());
        assertNull(CookieManager.getInstance().getCookie(server.getBaseUrl()));

        // Registered, but no network: the no-network dialog.
        StoreTestSupport.registerDevice();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the offline state is set up for the next open.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<KindleStoreActivityGen6> offline =
                StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        assertEquals("Connect to a network to use the store.", shownMessage());
        // The user dismisses it with the network back, and the store shows its page.
        WarmerTest.setNetwork(ConnectivityManager.TYPE_WIFI);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Cycling through pause and resume lets the store load its page now that the network is
        // back.
        offline.pause().resume();
        StoreTestSupport.pageFinished();
        // Finishing the load and calling pageReady on the page's host object, then idling the main
        // looper, is expected to hide the spinner.
        StoreTestSupport.<BrowserHost>jsObject("PrivateBrowserHost").pageReady();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, offline.get().findViewById(R.id.storeHostWebViewProgressBar).getVisibility());

        // Blocked by the device policy: its message is shown and the store finishes.
        AmazonPolicyManager.setAttribute("POLICY_AMZN_APPS", "DISABLED_APPS", null, "com.amazon.webapp");
        KindleStoreActivityGen6 blocked = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "DETAIL",
                "asin", "B000000001")).get();
        // A blocked store is expected to finish itself and start the policy's device-admin message
        // activity.
        assertTrue(blocked.isFinishing());
        assertEquals("com.amazon.policy.action.DEVICE_ADMIN_MESSAGE",
                Shadows.shadowOf(blocked).getNextStartedActivity().getAction());
    }
}
