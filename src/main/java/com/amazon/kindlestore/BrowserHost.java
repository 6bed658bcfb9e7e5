package com.amazon.kindlestore;

import android.webkit.JavascriptInterface;

import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webapp.intent.WebAppIntentReceiver;
import com.amazon.webapp.intent.WebAppIntentReplyHandler;
import com.amazon.webapp.intent.WebAppIntentSender;
import com.amazon.webapp.jscommunication.utils.JavascriptHandlingUtility;
import com.amazon.webapp.utils.JacksonUtil;
import com.amazon.webapp.utils.NetworkConnectivityUtility;
import com.amazon.webapp.utils.VersionResolver;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

/**
 * BrowserHost implementation for SWAT: This class implements a set of JavaScript hooks on the
 * BrowserHost JavaScript object in the webpage.
 * <p>
 * These hooks arbitrate calls between the Kindle Store's JavaScript and the hosting Kindle
 * application.
 */
public class BrowserHost implements WebAppIntentReplyHandler {

    /**
     * Log Tag.
     */
    protected static final String LOG_TAG = "SWAT-KS-BrowserHost";

    /**
     * Javascript Interface Name.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "PrivateBrowserHost";

    /**
     * CustomBrowserHost class name.
     */
    private static final String CUSTOM_BROWSERHOST_CLASS= "com.amazon.kindlestore.CustomBrowserHost";

    /**
     * This is the BrowserHost API version that the Kindle Store is expecting to be run in.
     */
    private static final int API_VERSION_NUMBER = 3;

    /**
     * BrowserHost instance.
     */
    private static BrowserHost instance = null;

    /**
     * The Activity that hosts the KindleStore View.
     */
    private KindleStoreActivity storeActivity;

    /**
     * The SWAT web app.
     */
    protected SWATApplication swatApp;

    /**
     * An intent sender for KINDLE_STORE requests.
     */
    protected WebAppIntentSender intentSender;

    /**
     * BrowserHost constructor. Registers this instance to receive KINDLE_STORE intent replies.
     */
    public BrowserHost() {
        // Every instance registers itself for KINDLE_STORE replies, including instances
        // constructed directly rather than through getInstance.
        WebAppIntentReceiver.registerCallback(IntentTarget.KINDLE_STORE, this);
    }

    /**
     * getInstance.
     * 
     * @return BrowserHost
     */
    public static synchronized BrowserHost getInstance() {
        // The first call fixes the type for the rest of the process. It is a CustomBrowserHost
        // when that class can be loaded, otherwise the base class. The method is synchronized so
        // two callers cannot each build an instance, and each instance registers its own reply
        // callback.
        if (instance == null) {
            try {
                // The class is loaded reflectively, so the base class does not depend on the
                // subclass at compile time. newInstance needs a public no-argument constructor.
                Class<?> customClass = Class.forName(CUSTOM_BROWSERHOST_CLASS);
                instance = (BrowserHost) customClass.newInstance();
            } catch (ClassNotFoundException e) {
                // No subclass is present, so fall back to the base BrowserHost.
                instance = new BrowserHost();
            } catch (RuntimeException e) {
                // let this one fall through (i.e. assertions)
                throw e;
            } catch (Exception e) {
                // Reflection failures other than a missing class are wrapped as unchecked
                // exceptions. These include an inaccessible constructor, an abstract class or a
                // throwing constructor.
                throw new RuntimeException("Failed to instantiate " + CUSTOM_BROWSERHOST_CLASS
                        + ". This should never happen", e);
            }
        }
        return instance;
    }

    /**
     * Set the Activity that will host the Kindle Store View.
     * 
     * @param activity
     *            The KindleStoreActivity that will host the KindleStore View.
     */
    public void setActivity(KindleStoreActivity activity) {
        // This must run before any JavaScript hook or injectJavascript call. Those paths
        // dereference storeActivity, swatApp and intentSender.
        this.storeActivity = activity;
        this.swatApp = (SWATApplication) storeActivity.getApplicationContext();
        this.intentSender = new WebAppIntentSender(storeActivity, IntentTarget.KINDLE_STORE);
    }

    /**
     * Return the name of the JavaScript interface hosted by this class. This class and the
     * methods annotated with <code>JavascriptInterface</code> are available through this name
     * when the webview is loaded.
     *
     * @return the name of the JavaScript interface hosted by this class.
     */
    public String getJavascriptInterfaceName() {
        return JAVASCRIPT_INTERFACE_NAME;
    }

    /**
     * CALLED FROM KindleStore JS - injects the browserhost script and then notifies the page with
     * the init data.
     * 
     * @param fromCache
     *            If the kindlestore was launched from cache
     * @param fgMethod
     *            how the store was foregrounded, by its name.
     */
    @JavascriptInterface
    public void kindleReady(final boolean fromCache, final String fgMethod) {
        DeviceProperties properties = new DeviceProperties(storeActivity.getAuthTokenDAO());
        NetworkConnectivityUtility.NetworkType type = NetworkConnectivityUtility.getActiveNetworkType(storeActivity);

        // InitData leaves out a null device ID, device type, xfsn or fluidity metrics name. The
        // page has to treat those keys as optional.
        InitData initData = new InitData(API_VERSION_NUMBER, properties.getDSN(),
                properties.getDeviceType(), properties.getXfsn(), storeActivity.getStoreStartTime(),
                storeActivity.getFluidityMetricsName(), fromCache, fgMethod, type,
                VersionResolver.getVersionName(storeActivity));

        // Read the browserhost script from the raw resource and inject it into the webview
        final String browserHostJs = JavascriptHandlingUtility.readRawJSResource(storeActivity, R.raw.browserhost);

        // inject browserhost and then call onKindleReady with the init data
        injectJavascript(browserHostJs);
        // This is injected after the browserhost script. InitData's toString yields a JSON object
        // literal that becomes the call argument directly. The guard turns the call into a no-op
        // when the page defines no window.onKindleReady.
        injectJavascript("javascript:(function(){if(window.onKindleReady){window.onKindleReady(" + initData + ");}})()");
    }

    /**
     * CALLED FROM KindleStore JS: request the status of a book from the Kindle reader.
     * 
     * @param jsonBookID
     *            The bookID being queried
     */
    @JavascriptInterface
    public void bookStatus(final String jsonBookID) {
        // Every request from the page also marks the web app as alive.
        swatApp.setStateFlagValue(SWATApplication.IS_WEBAPP_ALIVE, true);
        Map<String, Object> kindleReaderArgs = new HashMap<String, Object>();
        // The book ID JSON is forwarded unparsed under the "id" key.
        kindleReaderArgs.put("id", jsonBookID);
        intentSender.sendMsgRequest("bookStatus", IntentTarget.KINDLE_READER, kindleReaderArgs);
    }

    /**
     * CALLED FROM KindleStore JS: request a checkTODO from dlmanager.
     * 
     * @param jsonBookID
     *            The bookID being checked
     */
    @JavascriptInterface
    public void checkTODO(final String jsonBookID) {
        swatApp.setStateFlagValue(SWATApplication.IS_WEBAPP_ALIVE, true);
        Map<String, Object> kindleReaderArgs = new HashMap<String, Object>();
        kindleReaderArgs.put("id", jsonBookID);
        // The message name is "checkTodo", which differs in case from this hook's name.
        intentSender.sendMsgRequest("checkTodo", IntentTarget.KINDLE_READER, kindleReaderArgs);
    }

    /**
     * CALLED FROM KindleStore JS: not used in SWAT.
     * 
     * @param storePath
     *            the location to return to
     */
    @JavascriptInterface
    public void closeAndGoto(final String storePath) {

    }

    /**
     * CALLED FROM KindleStore JS: not used in SWAT.
     */
    @JavascriptInterface
    public void closeStore() {

    }

    /**
     * CALLED FROM KindleStore JS: opens the specified KindleBook.
     * 
     * @param jsonBookID
     *            a stringified Kindle Book JSON object
     */
    @JavascriptInterface
    public void openBook(final String jsonBookID) {
        swatApp.setStateFlagValue(SWATApplication.IS_WEBAPP_ALIVE, true);
        Map<String, Object> kindleReaderArgs = new HashMap<String, Object>();
        kindleReaderArgs.put("id", jsonBookID);
        intentSender.sendMsgRequest("openBook", IntentTarget.KINDLE_READER, kindleReaderArgs);
    }

    /**
     * CALLED FROM KindleStore JS: asks the native host to open the given url in an external
     * browser by posting a NAVIGATION message to the webview.
     * 
     * @param url
     *            the url to open
     */
    @JavascriptInterface
    public void openInExternalBrowser(final String url) {
        swatApp.setStateFlagValue(SWATApplication.IS_WEBAPP_ALIVE, true);
        // Escape the url so it stays inside the single-quoted JavaScript string
        String escapedUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
        StringBuilder message = new StringBuilder();
        message.append("{target: 'NAVIGATION',");
        message.append("method: 'openInExternalBrowser',");
        message.append("parameters: {url:'" + escapedUrl + "'}}");
        SWATLog.d(LOG_TAG, "Sending the following to the webview=>" + message.toString());
        injectJavascript("nativehost.postMessage(" + message.toString() + ");");
    }

    /* Non-javascript interface methods - not all of these are utilized or needed in SWAT. */

    /**
     * Not used in SWAT.
     * 
     * @param prefs
     *            the preferences to save
     */
    public void savePreferences(final String prefs) {

    }

    /*
     * (non-Javadoc)
     * @see com.amazon.webapp.intent.WebAppIntentReplyHandler#msgReplyReceived(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void msgReplyReceived(String methodName, String jsonMsg) {
        // A null method name drops the reply. Otherwise jsonMsg is inserted verbatim as the
        // argument, so it must already be a valid JavaScript expression. For example,
        // ("bookStatusReply", "{...}") becomes BrowserHost.bookStatusReply({...});
        if (methodName != null) {
            String js = String.format("BrowserHost.%s(%s);", methodName, jsonMsg);
            SWATLog.d(LOG_TAG, "Injecting js: " + js);
            injectJavascript(js);
        }
    }

    /**
     * Not used in SWAT.
     * 
     * @param isEnabled
     *            true if forward should be enabled
     */
    public void toggleForward(final String isEnabled) {
    }

    /**
     * Not used in SWAT.
     * 
     * @param jsonEnable
     *            true if actionBar menu should be enabled
     */
    public void toggleMenu(final String jsonEnable) {
    }

    /**
     * CALLED WHEN THE BACK BUTTON IS HIT BY THE USER: not used in SWAT.
     */
    public void nativeBackClicked() {
    }

    /**
     * Not used in SWAT.
     */
    public void onStoreFullyLoaded() {
    }

    /**
     * Not used in SWAT.
     */
    public void dismissKeyboard() {
    }

    /**
     * Not used in SWAT.
     */
    public void goToLauncher() {
    }

    /**
     * CALLED WHEN THE FORWARD BUTTON IS HIT BY THE USER: not used in SWAT.
     */
    public void nativeForwardClicked() {
    }

    /**
     * CALLED WHEN THE MENU BUTTON IS HIT BY THE USER: not used in SWAT.
     */
    public void nativeMenuClicked() {
    }

    /**
     * Not used in SWAT.
     */
    public void reportMetrics(String jsonMetrics) {
    }

    /**
     * Used for fire and forget injection of javascript. Will not pipe the result of the javascript
     * into any other callback.
     *
     * @param javascript
     *            the javascript command.
     */
    public void injectJavascript(String javascript) {
        // Uses storeActivity, so setActivity must have been called first.
        JavascriptHandlingUtility.injectJavascript(storeActivity, javascript);
    }

    /**
     * Class for building metrics and other data about the current state of the launching app. All
     * values are stored as strings.
     */
    static class InitData {

        /**
         * Every value is stored as a JSON string, numbers and booleans included. For example,
         * hostVersion 3 is written as "3".
         */
        final ObjectNode initData;

        public InitData(int hostVersion, String deviceID, String deviceType, String xFSNCookie,
                long intentReceiveTime, String fluidityMetricsName, boolean fromCache, String fgMethod,
                NetworkConnectivityUtility.NetworkType networkType, String apkVersion) {
            initData = JacksonUtil.getObjectMapper().createObjectNode();
            initData.put("hostVersion", String.valueOf(hostVersion));
            initData.put("apkVersion", apkVersion);
            if (deviceID != null) {
                initData.put("deviceID", deviceID);
            }
            if (deviceType != null) {
                initData.put("deviceType", deviceType);
            }
            if (xFSNCookie != null) {
                initData.put("xfsn", xFSNCookie);
            }
            if (fluidityMetricsName != null) {
                initData.put("fluidityMetricsName", fluidityMetricsName);
            }
            initData.put("storeStartTime", Long.toString(intentReceiveTime));
            // isColdStart is the inverse of fromCache, so a launch from cache reports "false".
            initData.put("isColdStart", Boolean.toString(!fromCache));
            // String.valueOf writes "null" for a null argument instead of throwing, so these two
            // keys are always present.
            initData.put("foregroundedMethod", String.valueOf(fgMethod));
            initData.put("networkType", String.valueOf(networkType));

            // backgroundTime is omitted when no background duration is available.
            Long backgroundTime = SWATApplication.getBackgroundTimeDuration();
            if (backgroundTime != null) {
                initData.put("backgroundTime", backgroundTime.toString());
            }
        }

        /**
         * @return the result json string
         */
        @Override
        public String toString() {
            return initData.toString();
        }
    }

    /**
     * CALLED FROM KindleStore JS: tells the native host that the page has finished loading.
     */
    @JavascriptInterface
    public void pageReady() {
        SWATLog.i(LOG_TAG, "pageReady called");
        // Marks the web app alive before revealing the view and completing the handoff.
        swatApp.setStateFlagValue(SWATApplication.IS_WEBAPP_ALIVE, true);
        // Reveal the webview if it has not already been revealed.
        storeActivity.revealWebviewContent();
        // Trigger completion of the Store Handoff event.
        storeActivity.triggerStoreHandoffCompleted();
    }
}
