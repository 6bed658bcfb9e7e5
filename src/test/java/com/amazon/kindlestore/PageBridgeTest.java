/*
 * Covers the JavaScript bridge between the store page and the app. setUp opens the bookstore and
 * finishes the page load, after which the scripts the app has run in the page can be read through
 * scripts(). Each test acts on one side, through a bridge object, a lifecycle step, a softkey or
 * an activity result, and looks for the script the app sends back. The result test runs the
 * password screen through WebAppForResultActivity, which finds the asking bridge object by its
 * index among the web view's JS interfaces.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.android.compatibility.AmazonSystemServices;
import com.amazon.android.softkey.SoftkeyBar;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.webapp.intent.WebAppForResultActivity;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.permissions.ParentalControlsHandler;
import com.amazon.webapp.webview.SWATWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * J4: the page bridge, from the page's ready to a reply from another app and the page events;
 * J16: the softkeys; J17: an activity run for a component's result.
 */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private ActivityController<KindleStoreActivityGen6> store;

    @Before
    public void setUp() throws Exception {
        store = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        StoreTestSupport.pageFinished();
    }

    @Test
    public void readyPageGetsNativehostAndTargets() {
        String scripts = StoreTestSupport.scripts();
        assertTrue(scripts.contains("window.nativehost = {"));
        // Each native target is registered under the nativehost_ prefix.
        for (String target : new String[] {"NAVIGATION", "SYSTEM", "NativeConfig", "APPLICATION_SERVICE",
                "PARENTAL_CONTROLS", "LIFECYCLE", "HEADERBAR"}) {
            assertTrue(target, scripts.contains("nativehost.registerTarget('nativehost_" + target + "');"));
        }
        // AppCacheCallback is registered without the prefix.
        assertTrue(scripts.contains("nativehost.registerTarget('AppCacheCallback');"));
        assertTrue(scripts.contains("nativehost.registerTargetMethod('nativehost_NAVIGATION', 'goToIntent');"));
    }

    @Test
    public void postMessageReachesTheReaderAndItsReplyThePage() throws Exception {
        // Installs a service for the reader action so the message has a package to go to.
        StoreTestSupport.installService("com.example.reader", "com.amazon.webapp.msg.KINDLE_READER");
        NativeHost host = StoreTestSupport.jsObject("PrivateNativeHost");
        // The JSON params are expected to arrive as a Bundle under params; __requestId is what
        // ties the reply to this request.
        host.nativePostMessage("KINDLE_READER", "bookStatus", "{\"id\":\"B000000001\",\"__requestId\":7}");

        Application app = RuntimeEnvironment.getApplication();
        // The request goes out as a service intent addressed to the installed package.
        Intent request = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.webapp.msg.KINDLE_READER", request.getAction());
        assertEquals("com.example.reader", request.getPackage());
        assertEquals("bookStatus", request.getStringExtra("method"));
        assertEquals("B000000001", request.getBundleExtra("params").getString("id"));

        Bundle params = new Bundle();
        // The reply carries the same request id, 7, as a long so the page can match it.
        params.putLong("__requestId", 7);
        params.putString("status", "AVAILABLE");
        StoreTestSupport.reply(request, "bookStatusReply", params);
        String scripts = StoreTestSupport.scripts();
        assertTrue(scripts, scripts.contains("nativehost.triggerNativeMessage('{"));
        assertTrue(scripts, scripts.contains("\"method\":\"bookStatusReply\""));
        assertTrue(scripts, scripts.contains("__requestId"));
    }

    @Test
    public void backForegroundAndBackgroundReachThePage() {
        // Back is forwarded to the page as an event.
        store.get().onBackPressed();
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.onBackClicked'"));
        // The background event is expected once the activity is stopped, not merely paused.
        store.pause().stop();
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.onBackgrounded'"));
        // Restarting through resume is expected to send the foreground event.
        store.restart().start().resume();
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.onForegrounded'"));
    }

    @Test
    public void softkeysReachThePage() {
        // The softkey bar is obtained for this activity through the system services compatibility
        // API.
        SoftkeyBar bar = AmazonSystemServices.getSoftkeyBarManager(store.get()).getSoftkeyBar();
        bar.click(SoftkeyBar.SOFTKEY_MENU);
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.onMenuClicked'"));
        bar.click(SoftkeyBar.SOFTKEY_SEARCH);
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.onSearchClicked'"));
    }

    @Test
    public void resultOfActivityReachesTheComponentThatAsked() {
        // With purchase password protection on, the permission request starts a password activity
        // for result; the finally block turns it off again for later tests.
        AmazonPolicyManager.setAttribute("POLICY_PURCHASE", "PASSWORD_PROTECT", true);
        try {
            ParentalControlsHandler parental = StoreTestSupport.jsObject("nativehost_PARENTAL_CONTROLS");
            parental.getPermissionValueRequest("{\"request\":[{\"permissionName\":\"com.lab126.settings.purchase\"}]}");
            // The password intent the store started for result.
            Intent password = Shadows.shadowOf(store.get()).getNextStartedActivityForResult().intent;
            // The handler's index among the web view's indexed JS interfaces;
            // WebAppForResultActivity uses it to send the result back to this handler.
            int index = SWATWebView.getIndexedJSInterfaces().indexOf(parental);

            // setup runs the activity through resume, and it starts the password intent for
            // result.
            ActivityController<WebAppForResultActivity> forResult = Robolectric.buildActivity(
                    WebAppForResultActivity.class, WebAppForResultActivity.createIntent(password, index)).setup();
            ShadowActivity shadow = Shadows.shadowOf(forResult.get());
            Intent started = shadow.getNextStartedActivityForResult().intent;
            assertEquals(password.getAction(), started.getAction());
            // The password screen covers the activity, which stops until its result comes.
            forResult.pause().stop();
            // RESULT_OK is expected to reach the page as a permissionValueReply with value 1.
            shadow.receiveResult(started, Activity.RESULT_OK, null);
            String scripts = StoreTestSupport.scripts();
            assertTrue(scripts, scripts.contains("\"method\":\"permissionValueReply\""));
            assertTrue(scripts, scripts.contains("\"permissionValue\":1"));
        } finally {
            AmazonPolicyManager.setAttribute("POLICY_PURCHASE", "PASSWORD_PROTECT", null);
        }
    }
}
