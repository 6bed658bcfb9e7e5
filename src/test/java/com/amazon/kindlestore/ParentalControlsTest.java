/*
 * Drives the parental-controls JavaScript object of an opened store page the way the page would,
 * and reads each reply from the scripts the web view has run. The test queries first with no PIN,
 * expecting allowed values and no password screen. It then turns on the PIN and the purchase
 * setting through secure settings and the policy manager, expecting restricted values and a
 * password activity whose result answers the held request. The rule starts the server and
 * registers the device before setUp opens the store, and tearDown undoes the policy attribute.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.webapp.permissions.ParentalControlsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J12: the page asks for the parental permissions, with the PIN off and on. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlsTest {
    /**
     * The request body the page sends to ask for the purchase permission's value alone.
     */
    private static final String PURCHASE = "{\"request\":[{\"permissionName\":\"com.lab126.settings.purchase\"}]}";

    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private ActivityController<KindleStoreActivityGen6> store;
    private ParentalControlsHandler parental;

    @Before
    public void setUp() throws Exception {
        // pageFinished runs the web view client's onPageFinished and idles the main looper; only
        // then is the handler fetched by its JavaScript name.
        store = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        StoreTestSupport.pageFinished();
        parental = StoreTestSupport.jsObject("nativehost_PARENTAL_CONTROLS");
    }

    @After
    public void tearDown() {
        // The attribute is set through a static call, so it is reset here so the next test does
        // not start with purchase password protection on.
        AmazonPolicyManager.setAttribute("POLICY_PURCHASE", "PASSWORD_PROTECT", null);
    }

    @Test
    public void permissionsAnswerThePageWithThePinOffAndOn() {
        // With the PIN off, the list reply reports version 2 and the value 1; the first
        // assertion's message carries the whole script log.
        parental.getPermissionListRequest("{}");
        String scripts = StoreTestSupport.scripts();
        assertTrue(scripts, scripts.contains("\"method\":\"permissionListReply\""));
        assertTrue(scripts.contains("\"parentalControlsVersion\":2"));
        assertTrue(scripts.contains("\"permissionValue\":1"));
        parental.getPermissionValueRequest(PURCHASE);
        assertTrue(StoreTestSupport.scripts().contains("\"method\":\"permissionValueReply\""));
        // With no PIN, a value request starts no password activity.
        assertEquals(null, Shadows.shadowOf(store.get()).getNextStartedActivityForResult());

        // The PIN on: restricted permissions answer 0, and a purchase asks for the password.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "parental_controls_pin_on", 1);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "com.lab126.settings.purchase", 1);
        AmazonPolicyManager.setAttribute("POLICY_PURCHASE", "PASSWORD_PROTECT", true);
        // scripts() returns every script so far, so this length lets the substring below see only
        // replies added after it; the earlier reply already holds "permissionValue":1.
        int before = StoreTestSupport.scripts().length();
        parental.getPermissionListRequest("{}");
        assertTrue(StoreTestSupport.scripts().substring(before).contains("\"permissionValue\":0"));

        parental.getPermissionValueRequest(PURCHASE);
        ShadowActivity shadow = Shadows.shadowOf(store.get());
        ShadowActivity.IntentForResult password = shadow.getNextStartedActivityForResult();
        // With password protection on, the purchase request starts the policy password activity
        // for a result, and no reply comes until that result arrives.
        assertEquals("com.amazon.policy.action.DEVICE_ADMIN_MESSAGE", password.intent.getAction());
        before = StoreTestSupport.scripts().length();
        // Cancelling the password screen answers the held request with 0.
        shadow.receiveResult(password.intent, Activity.RESULT_CANCELED, new Intent());
        String reply = StoreTestSupport.scripts().substring(before);
        assertTrue(reply, reply.contains("\"method\":\"permissionValueReply\"") && reply.contains("\"permissionValue\":0"));

        // A second result, with the request already answered, sends nothing.
        before = StoreTestSupport.scripts().length();
        // An OK delivered after the cancel adds no script, so it cannot turn the denied answer
        // into an allowed one.
        shadow.receiveResult(password.intent, Activity.RESULT_OK, new Intent());
        assertEquals("", StoreTestSupport.scripts().substring(before));
    }
}
