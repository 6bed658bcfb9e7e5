package com.amazon.webapp.jscommunication;

import android.webkit.JavascriptInterface;

import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webapp.intent.WebAppIntentReceiver;
import com.amazon.webapp.intent.WebAppIntentReplyHandler;
import com.amazon.webapp.intent.WebAppIntentSender;
import com.amazon.webapp.jscommunication.utils.JavascriptHandlingUtility;
import com.amazon.webapp.utils.FormatConverter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges messages between the web app's javascript and native intent targets.
 *
 */
public class NativeHost implements WebAppIntentReplyHandler {
	/**
	 * Singleton instance.
	 */
    private static NativeHost instance = null;
	
    /**
     * Log tag.
     */
	private static final String LOG_TAG = "SWAT-NativeHost";
	
    private static final String JAVASCRIPT_INTERFACE_NAME = "PrivateNativeHost";
    
    private static final IntentTarget INTERNAL_INTENT_TARGET = IntentTarget.NATIVE_HOST;

    /**
     * Ids whose requests return a value. NativeHostReturner.setRequestId adds them and the web app
     * removes them with clearRequest.
     */
    private final Set<Long> requestsPendingAsync = new HashSet<Long>();
    
    public static final String REQUEST_ID = "__requestId";

    private BaseWebAppActivity webAppActivity;

    private WebAppIntentSender webAppIntentSender;
    
    /**
     * Becomes true only after webAppReady; also serves as the lock that orders target registration
     * against injection.
     */
    private AtomicBoolean injected = new AtomicBoolean(false);

    private StringBuilder jsTargetsLoadCall = new StringBuilder();

    private KindleStoreExceptionHandler exceptionHandler; 

    /**
     * Creating the singleton also makes it the reply handler for NATIVE_HOST, so replies are
     * routed here only after the first getInstance().
     */
    private NativeHost() {
        WebAppIntentReceiver.registerCallback(IntentTarget.NATIVE_HOST, this);
    	SWATLog.i(LOG_TAG, "NativeHost initialized.");
    }
    
    /**
     * Gets instance of NativeHost.
     *
     * @return native host instance
     */
    public static synchronized NativeHost getInstance() {
        if (instance == null) {
        	instance = new NativeHost();
        }
        return instance;
    }
    
    /**
     * Sets web app activity.
     *
     * @param theWebAppActivity the activity to set as the app activity for native host
     */
    public void setActivity(final BaseWebAppActivity theWebAppActivity) {
        // Must be called before any message is posted or injected, since the sender and exception
        // handler are created here.
        this.webAppActivity = theWebAppActivity;
        this.webAppIntentSender = new WebAppIntentSender(
                this.webAppActivity, INTERNAL_INTENT_TARGET);
        this.exceptionHandler = new KindleStoreExceptionHandler(theWebAppActivity, LOG_TAG);
    }

    /**
     * A way to get required javascript interface's class name.
     *
     * @return  the interface name
     */
    
    public String getJavascriptInterfaceName() {
        return JAVASCRIPT_INTERFACE_NAME;
    }
    
    @Override
    public void msgReplyReceived(final String method, final String json) {
        final Map<String, Object> replyMessage = new HashMap<String, Object>();
        replyMessage.put("method", method);
        replyMessage.put("parameters", json);
        
        final JSONObject jsonReplyMessage = new JSONObject(replyMessage);
        // The JSON is placed inside a single-quoted JS string literal, hence the escaping.
        final String nativeJSMessageEvent = "nativehost.triggerNativeMessage('"
                + escapeForJsString(jsonReplyMessage.toString()) + "');";
        JavascriptHandlingUtility.injectJavascript(this.webAppActivity, nativeJSMessageEvent);
    }

    /**
     * Forwards a message from the web app to the given intent target.
     *
     * @param target the intent target name for the message
     * @param methodName the name of the method to call
     * @param parameters the JSON parameters for the method
     */
    @JavascriptInterface
    public void nativePostMessage(final String target, final String methodName, final String parameters) {
        final String logMessage = "Received a webApp message for " + target + " to call method: " 
                + methodName + ", with following parameters: " + parameters;
        SWATLog.i(LOG_TAG, logMessage);
        try {
        // target must be an exact IntentTarget constant name. Only JSON errors in parameters are
        // handled here.
        final Map<String, Object> params = FormatConverter.toMap(parameters);
        this.webAppIntentSender.sendMsgRequest(methodName, IntentTarget.valueOf(target), params);
        } catch (JSONException jsonE) {
        	this.exceptionHandler.handleCheckedException(jsonE, "Did not understand JSON data=>" + parameters);
        }
    }

    /**
     * Registers the javascript interface targets.
     *
     * @param javascriptInterfaceObjects the interface objects to be registered
     */
    public void registerJavascriptInterfaceTargets(
            final Map<String, BaseWebAppComponent> javascriptInterfaceObjects) {
        for (Map.Entry<String, BaseWebAppComponent> target : javascriptInterfaceObjects.entrySet()) {
            final String key = target.getKey();
            // Only added to the load script; webAppReady injects it. Targets added after injection
            // go through insertJavascriptInterfaceTargets instead.
            this.jsTargetsLoadCall.append("nativehost.registerTarget('" + key + "');\n");
            for (String method : target.getValue().getJavascriptInterfaceMethods()) {
                this.jsTargetsLoadCall.append(
                        "nativehost.registerTargetMethod('" + key + "', '" + method + "');");
            }
        }
    }

    /**
     * Triggers native message by injecting the javascript into the web app.
     *
     * @param data the data to invoke in Java script injection.
     */
    public void triggerNativeMessage(final String data) {
        final String methodCall = "nativehost.triggerNativeMessage('" + escapeForJsString(data) + "');";
        JavascriptHandlingUtility.injectJavascript(this.webAppActivity, methodCall);
    }

    /**
     * Escapes a value for use inside a single-quoted javascript string literal.
     */
    private static String escapeForJsString(final String value) {
        // Backslashes must be doubled before quotes are escaped, or the backslash added before
        // each quote would be doubled too. Example: a'b\c becomes a\'b\\c. A null value becomes
        // "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Injects Java script to trigger native events.
     *
     * @param eventName the event to trigger when invoking the Java script.
     */
    public void triggerNativeEvent(String eventName) {
    	if (this.webAppActivity == null) {
    	    SWATLog.w(LOG_TAG, "NativeHost#triggerNativeEvent(String) called with null activity");
    	} else {
    	    // A null params is sent as the empty JS string ''.
    	    triggerNativeEvent(eventName, null);
    	}
    }

  
    /**
     * Injects Java script to trigger native events.
     *
     * @param eventName the event to trigger when invoking the Java script.
     * @param params the parameters for the native event
     */
    public boolean triggerNativeEvent(final String eventName, final String params) {
    	boolean success = false;
        if (this.webAppActivity == null) {
            SWATLog.w(LOG_TAG, "NativeHost#triggerNativeEvent(String,String) called with null activity");
        } else if (!injected.get()) {
            SWATLog.d(LOG_TAG, "triggerNativeEvent called but nativeHost is not injected yet");
        } else {
        	// params is inserted as a raw JS expression, not quoted, so callers must pass a valid
        	// literal. Example: ("onResume", null) yields
        	// nativehost.triggerNativeEvent('nativehost.onResume', '');
        	final String eventParams = params != null ? params : "''";
        	final String methodCall = "nativehost.triggerNativeEvent('nativehost." + eventName + "', "
        			+ eventParams + ");";
        	// Returns false when there is no activity or before webAppReady, so events sent that
        	// early are dropped, not queued.
        	success = JavascriptHandlingUtility.injectJavascript(this.webAppActivity, methodCall);
        }
        return success;
    }
    
    public void addRequestHasReturnVal(final long requestId) {
        this.requestsPendingAsync.add(requestId);
    }
    
    /**
     * Clears the request with the request ID on the interface.
     * 
     * @param requestId
     *            the request ID to clear
     */
    @JavascriptInterface
    public void clearRequest(final long requestId) {
        this.requestsPendingAsync.remove(requestId);
    }
    
    /**
     * Determines whether a request returns a value.
     * 
     * @param requestId
     *            the request ID for checking
     * @return true if request returns a value
     */
    @JavascriptInterface
    public boolean requestHasReturnVal(final long requestId) {
        return this.requestsPendingAsync.contains(requestId);
    }

    /**
     * The web app activity calls this when the WebApp is ready for the native host to be injected.
     * It's a workaround for the fact that the order of onPageLoaded and the addJavascriptInterface
     * calls happen in is not guaranteed
     */
    public void webAppReady() {
        // Holding the lock means a concurrent insertJavascriptInterfaceTargets either lands in
        // jsTargetsLoadCall before it is injected, or sees injected as true and injects its own
        // script. No target is lost either way.
        synchronized (injected) {
            final String nativeHostJS = JavascriptHandlingUtility.readRawJSResource(this.webAppActivity, R.raw.nativehost);
            // nativehost.js must be injected first; the target calls that follow use its
            // functions.
            JavascriptHandlingUtility.injectJavascript(this.webAppActivity, nativeHostJS);
            JavascriptHandlingUtility.injectJavascript(this.webAppActivity, this.jsTargetsLoadCall.toString());
            SWATLog.i(LOG_TAG, "NativeHost javascript interface successfully injected.");
            this.injected.set(true);
        }
    }

    /**
     * Inserts/registers javascript targets for javascript interfaces when already injected.
     *
     * @param javascriptInterface the interface name to register
     * @param comp the interface object
     */
    public void insertJavascriptInterfaceTargets(final String javascriptInterface, final BaseWebAppComponent comp) {
        synchronized (this.injected) {
            // Always appended, so a later webAppReady injects the full list again, including this
            // target.
            this.jsTargetsLoadCall.append("nativehost.registerTarget('" + javascriptInterface + "');\n");
            for (String method : comp.getJavascriptInterfaceMethods()) {
                this.jsTargetsLoadCall.append(
                        "nativehost.registerTargetMethod('" + javascriptInterface + "', '" + method + "');");
            }
            if (!this.injected.get()) return;
        }
 
        // inject javascript interface if we've already done the main injection
        // otherwise, it bundles into the main js injection later
        final StringBuilder jsString = new StringBuilder();
        jsString.append("nativehost.registerTarget('" + javascriptInterface + "');\n");
        for (String method : comp.getJavascriptInterfaceMethods()) {
            jsString.append(
                    "nativehost.registerTargetMethod('" + javascriptInterface + "', '" + method + "');");
        }
        // Runs outside the lock; only reached once the main injection has happened.
        JavascriptHandlingUtility.injectJavascript(this.webAppActivity, jsString.toString());
    }

}
