/*
 * Opens the store on a stub server, then calls each bridge object the page reaches by its
 * nativehost_ name. The checks cover the activities and services started, the scripts that answer
 * by __requestId, a dialog whose click is reported back, a stored config value, and a positive
 * resume timestamp.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.amazon.webapp.api.ApplicationServiceComponent;
import com.amazon.webapp.api.NativeConfig;
import com.amazon.webapp.api.Navigation;
import com.amazon.webapp.api.SystemComponent;
import com.amazon.webapp.jscommunication.OnResumeTimestampJSInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** J5: the bridge components, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        StoreTestSupport.pageFinished();
        app = Shadows.shadowOf(application);
        // The store's own launch started activities, so clearing them leaves only what the calls
        // below start.
        app.clearNextStartedActivities();
    }

    @Test
    public void navigationStartsIntentsAndRejectsBadParams() {
        Navigation navigation = StoreTestSupport.jsObject("nativehost_NAVIGATION");
        // The intent arrives as an intent: URI inside JSON; its action and S. string extra become
        // the started intent's action and the extra item = "7".
        navigation.goToIntent("{\"intent\":\"intent:#Intent;action=com.example.SHOW;S.item=7;end\"}");
        Intent started = app.getNextStartedActivity();
        assertEquals("com.example.SHOW", started.getAction());
        assertEquals("7", started.getStringExtra("item"));

        navigation.openInExternalBrowser("{\"url\":\"https://example.com/help\"}");
        started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/help", started.getDataString());

        // Unparsable params start nothing and do not throw out of the call.
        navigation.goToIntent("not json");
        assertNull(app.getNextStartedActivity());
        // The app's own activities that are not exported stay out of the page's reach.
        navigation.goToIntent("{\"intent\":\"intent:#Intent;component=com.amazon.webapp/"
                + "com.amazon.kindlestore.prefs.DataDumpActivity;end\"}");
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void systemAnswersThePage() {
        SystemComponent system = StoreTestSupport.jsObject("nativehost_SYSTEM");
        // The answer comes back as an injected script; here it reports the network type WAN.
        system.getActiveNetworkType("{\"__requestId\":3}");
        assertTrue(StoreTestSupport.scripts().contains("\"networkType\":\"WAN\""));

        // For a size of 1000 the answer is true.
        system.canDownload("{\"__requestId\":4,\"size\":1000}");
        assertTrue(StoreTestSupport.scripts().contains("\"canDownload\":true"));

        // responseRequired asks for the button choice to be sent back, and showing the dialog is
        // posted, so the looper is idled before it is fetched.
        system.showDialog("{\"__requestId\":5,\"dialogClassName\":\"amazon.dialog.AmazonNoWifiDialog\","
                + "\"responseRequired\":true}");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String scripts = StoreTestSupport.scripts();
        // The reply is matched to request 5 and carries which 1 after the positive click.
        assertTrue(scripts, scripts.contains("\"__requestId\":5") && scripts.contains("\"which\":1"));
    }

    @Test
    public void nativeConfigServiceTimestampAndLifecycle() {
        NativeConfig config = StoreTestSupport.jsObject("nativehost_NativeConfig");
        config.set("{\"key\":\"renderingStatsEnabled\",\"value\":\"true\"}");
        // A value set under a key is read back as the string "true" in the reply.
        config.get("{\"__requestId\":9,\"key\":\"renderingStatsEnabled\"}");
        assertTrue(StoreTestSupport.scripts().contains("\"configValue\":\"true\""));

        ApplicationServiceComponent services = StoreTestSupport.jsObject("nativehost_APPLICATION_SERVICE");
        services.startApplicationService("{\"intent\":\"intent:#Intent;action=com.amazon.webapp.prefetch.KINDLE_STORE;"
                + "component=com.amazon.webapp/com.amazon.webviewwarmer.WebViewWarmerService;end\"}");
        // The service intent names both an action and a component, and the started service is
        // checked by action only.
        assertEquals("com.amazon.webapp.prefetch.KINDLE_STORE", app.getNextStartedService().getAction());

        OnResumeTimestampJSInterface timestamp = StoreTestSupport.jsObject("nativehost_OnResumeTimestamp");
        assertTrue(timestamp.getOnResumeTimestamp() > 0);
        KindleStoreLifeCycleListener lifecycle = StoreTestSupport.jsObject("nativehost_LIFECYCLE");
        // No assertion follows, so this only shows that onATFLoaded accepts empty params without
        // throwing.
        lifecycle.onATFLoaded("{}");
    }
}
