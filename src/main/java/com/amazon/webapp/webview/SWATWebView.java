/*
 * Builds and configures the app's web views and connects them to native code through JavaScript
 * interfaces. createInstance sets up the web kit factory, constructs a view and runs initialize,
 * which applies scroll, background, cache, user-agent and console-log settings. initialize then
 * attaches the native bridge singletons and creates one component per registered class through a
 * constructor taking an int index. Every created view goes into a synchronized static list, and
 * the static instance field tracks the newest view, which getIndexedJSInterfaces reads. A
 * name-keyed map records each injected object so that a name is injected only once, and destroy
 * empties that map. Every loadUrl call passes the URL through AmazonURLUtility.forceHttpsURL, and
 * non-script loads mark the app dirty for the crash mitigator.
 */
package com.amazon.webapp.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.amazon.android.webkit.AmazonConsoleMessage;
import com.amazon.android.webkit.AmazonWebChromeClient;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.android.webkit.AmazonWebSettings;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;
import com.amazon.android.webkit.AmazonWebViewDelegate;
import com.amazon.android.webkit.android.AndroidWebViewDelegate;
import com.amazon.kindlestore.BrowserHost;
import com.amazon.kindlestore.KindleStoreLifeCycleListener;
import com.amazon.kindlestore.events.PageLoadFinishedEvent;
import com.amazon.swat.stats.TraceMonitor;
import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.SWATPrivateLog;
import com.amazon.webapp.SWATToast;
import com.amazon.webapp.api.ApplicationServiceComponent;
import com.amazon.webapp.api.NativeConfig;
import com.amazon.webapp.api.Navigation;
import com.amazon.webapp.api.SystemComponent;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.jscommunication.OnResumeTimestampJSInterface;
import com.amazon.webapp.permissions.ParentalControlsHandler;
import com.amazon.webapp.utils.AmazonURLUtility;
import com.amazon.webapp.utils.VersionResolver;
import com.amazon.webapp.utils.WebAppHostContextWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SWATWebView extends AmazonWebView {
    private static final String LOG_TAG = "SWAT-AmazonWebView";
    /**
     * Delegate created in the constructor for this view; disableScrollBars inspects its runtime
     * class to pick how to hide scroll bars.
     */
    private AmazonWebViewDelegate webViewDelegate;
    private NativeHost nativeHost;
    private BrowserHost browserHost;
    /**
     * Set true by the constructor and cleared only by invalidateInstance or invalidateInstances,
     * both before the view is destroyed.
     */
    private boolean isValid;
    private String appCachePath;
    private String versionName;

    /**
     * Maps each interface name to the object injected under it; addJavascriptInterface uses it to
     * skip repeated names, removeJavascriptInterface only acts on names found here, and destroy
     * empties it.
     */
    private final Map<String, Object> injectedJSInterfaces = new HashMap<String, Object>();

    /**
     * Components by interface name, filled only by addExternalInterface and handed to nativeHost
     * at the end of setUpExternalJSInterfaces.
     */
    private final Map<String, BaseWebAppComponent> javascriptInterfaceObjects =
        new HashMap<String, BaseWebAppComponent>();

    /**
     * Components in the order they were added; each new component's constructor receives this
     * list's current size, so if all seven default classes succeed their indices run 0 through 6.
     */
    private final List<BaseWebAppComponent> indexedJSInterfaceObjects =
        new ArrayList<BaseWebAppComponent>();

    private final Context context;

    /**
     * Most recently created view; createInstance returns it unchanged when given a null context,
     * and getIndexedJSInterfaces reads from it.
     */
    private static SWATWebView instance;

    /**
     * Every view created and not yet invalidated, in creation order; the list is synchronized, so
     * compound reads and iteration lock on it.
     */
    private static List<SWATWebView> instances
        = Collections.synchronizedList(new ArrayList<SWATWebView>(5));

    private AmazonWebViewClient client;

    /**
     * Component classes built for every new view in this order; insertExternalJSInterface appends
     * classes, so later views also build them.
     */
    private static List<Class<? extends BaseWebAppComponent>> externalJSInterfaces
        = new ArrayList<Class<? extends BaseWebAppComponent>>();

    /**
     * Classes registered through addExternalJSInterface; new views inject them directly, and
     * insertExternalJSInterface moves a class from here into externalJSInterfaces.
     */
    private static List<Class<? extends BaseWebAppComponent>> delayedExternalJSInterfaces;

    static {
        // The order of these additions sets each component's index, as the index is the indexed
        // list's size at construction.
        externalJSInterfaces.add(ParentalControlsHandler.class);
        externalJSInterfaces.add(Navigation.class);
        externalJSInterfaces.add(SystemComponent.class);
        externalJSInterfaces.add(AppCacheCallback.class);
        externalJSInterfaces.add(NativeConfig.class);
        externalJSInterfaces.add(ApplicationServiceComponent.class);
        externalJSInterfaces.add(KindleStoreLifeCycleListener.class);
        delayedExternalJSInterfaces = new ArrayList<Class<? extends BaseWebAppComponent>>();
    }

    /**
     * Only stored and returned here; nothing in this class reads it to change behavior.
     */
    private boolean hwAccel;

    /**
     * Optional; when null, termination events from the chrome client are ignored.
     */
    private WebViewTerminatedListener webViewTerminatedListener;

    public static SWATWebView getLastCreatedInstance() {
        // Locking the list keeps the empty check and the tail read consistent against concurrent
        // adds and removes.
        synchronized (instances) {
            return instances.isEmpty() ? null : instances.get(instances.size() - 1);
        }
    }

    public static List<SWATWebView> getAllInstances() {
        // Returns the live synchronized list rather than a copy, so callers that iterate it must
        // synchronize on the list themselves.
        return instances;
    }

    /**
     * Create a new SWATWebView instance
     * @param context WebAppHostContextWrapper object
     * @return SWATWebView instance new webview instance
     */
    public synchronized static SWATWebView createInstance(WebAppHostContextWrapper context)
        {
        // A null context creates nothing and returns the previous newest view, which is null if
        // none was ever created; the factory is set up before the constructor asks for the default
        // factory.
        if (context != null) {
            SWATWebKitFactory.initializeWebKitFactory(context);
            SWATLog.d(LOG_TAG, "Creating new SWATWebView instance");
            String appCachePath = context.getFilesDir().getAbsolutePath();
            String versionName = VersionResolver.getVersionName(context);
            instance = new SWATWebView(context, appCachePath, versionName);
            // initialize must follow construction because it reads appCachePath and versionName,
            // which the constructor stores.
            instance.initialize();
            instances.add(instance);
        }
        return instance;
    }

    /**
     * Performs cleanup on the given SWATWebView instance
     * @param instance SWATWebView
     */
    public static void invalidateInstance(final SWATWebView instance) {
        // Locks the view itself, the same monitor isValid() uses, so a caller of isValid waits
        // until this invalidation has finished.
        synchronized (instance) {
            SWATLog.d(LOG_TAG, "Invalidating webview " + instance.getTitle());
            instance.isValid = false;
            instance.destroy();
            instances.remove(instance);
        }
    }

    /**
     * Destroys all the instances of SWATWebView created so far
     */
    public static synchronized void invalidateInstances() {
        // Being static synchronized, this shares the class lock with createInstance, and holding
        // the list lock during the loop keeps other threads from changing the list mid-iteration.
        synchronized (instances) {
            int count = 0;
            for (SWATWebView instance : instances) {
                count++;
                SWATLog.d(LOG_TAG, "Invalidating webview " + count);
                instance.isValid = false;
                instance.destroy();
            }
            instances.clear();
        }
    }

    /**
     * Private constructor; instances are created through createInstance
     * @param context the context the web view runs in
     * @param appCachePath path used for the app cache
     * @param versionName version appended to the user agent
     */
    private SWATWebView(Context context, String appCachePath, String versionName) {
        // Passes no attribute set, then creates a delegate for this view and installs it before
        // storing the remaining fields.
        super(context, null);
        webViewDelegate = AmazonWebKitFactories.getDefaultFactory().createWebViewDelegate(this, 0, false,
                    new Bundle());
        super.setWebViewDelegate(webViewDelegate);
        this.context = context;
        this.appCachePath = appCachePath;
        this.versionName = versionName;
        this.isValid = true;
    }

	/**
     * @see WebView#setWebViewClient(WebViewClient)
     */
    @Override
    public void setWebViewClient(AmazonWebViewClient client) {
        super.setWebViewClient(client);
        this.client = client;
    }

    private void disableScrollBars() {
        // Exact class equality, so a subclass of the Android delegate takes the else branch
        // instead of the reflective path.
        if (AndroidWebViewDelegate.class.equals(webViewDelegate.getClass())) {
            // WebView is an Android WebView
            AndroidWebViewDelegate androidWebViewDelegate = (AndroidWebViewDelegate)webViewDelegate;
            try {
                // Use reflection to reach the WebView wrapped by the Android WebView delegate
                Field webViewField = androidWebViewDelegate.getClass().getDeclaredField("webviewDelegate");
                webViewField.setAccessible(true);
                WebView webView = (WebView)webViewField.get(androidWebViewDelegate);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
            }
            catch (NoSuchFieldException e) {
                SWATLog.e(LOG_TAG, "Saw NoSuchFieldException when trying to get webviewDelegate field", e);
            }
            catch (IllegalAccessException e) {
                SWATLog.e(LOG_TAG, "Saw IllegalAccessException when trying to get webviewDelegate field", e);
            }
        }
        else {
            // Non-android WebView
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
        }
    }

    private void initialize() {
        // Not every web view implementation supports this, so degrade gracefully
        try {
            // Some web view implementations throw UnsupportedOperationException here, so the call
            // is guarded and setup continues after a warning.
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        } catch (UnsupportedOperationException e) {
            // Gracefully degrade
            SWATLog.w(LOG_TAG, "setScrollBarStyle is still unsupported.");
        }
        disableScrollBars();

        // Set the background to dark grey
        try {
            setBackgroundColor(Color.parseColor("#121212"));
        } catch (UnsupportedOperationException e) {
            // Gracefully degrade.
            SWATLog.w(LOG_TAG, "setScrollBarStyle is still unsupported.");
        }

        // Settings below apply to this view only; the user agent is extended once per view, from
        // the string the settings return at this point.
        setSaveEnabled(true);
        AmazonWebSettings settings = getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(0);
	    settings.setTextZoom(100);
        settings.setAppCacheEnabled(true);
        SWATLog.d(LOG_TAG, "Set app cache path for webview to:" + appCachePath);
        settings.setAppCachePath(appCachePath);
        // Set user-agent string
        String userAgent = settings.getUserAgentString() + "/Kindle" + versionName;
        settings.setUserAgentString(userAgent);
        settings.setCacheMode(0);
        // Enable the local storage key value pair cache
        settings.setDomStorageEnabled(true);
        SWATLog.i(LOG_TAG,
                  String.format("userAgent:%s, appcachepath:%s",
                                userAgent, appCachePath));

        // Compiled once per view and captured by the console handler below, so resource changes
        // after this point do not affect filtering.
        final Pattern p = compileBlacklistRegex();

        setWebChromeClient(new AmazonWebChromeClient() {
            @Override
            public void onWebViewTerminated(AmazonWebView view, int reason) {
                // The listener is read when the event arrives, so one set after initialization
                // still receives terminations.
                if (webViewTerminatedListener != null) {
                    webViewTerminatedListener.onWebViewTerminated(reason);
                }
            }

            @Override
            public boolean onConsoleMessage(AmazonConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                // Debug builds only: a message containing this marker is shown as a toast and
                // stops method tracing before normal filtering.
                if (BuildConfig.DEBUG && msg.contains("KindleStore:OpenTo")) {
                    SWATToast.showText(context, msg);
                    TraceMonitor.stopMethodTracing();
                }
                // find() searches anywhere in the message, so a blacklist entry matching any part
                // of it drops the whole line from the log.
                boolean filterOut = p != null && msg != null && p.matcher(msg).find();
                if (!filterOut) {
                    StringBuilder logMsgBuilder = new StringBuilder();
                    AmazonConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
                    // Builds lines like "[ERROR]app.js:42 boom"; the source and line number part
                    // is left out when the source id is null.
                    logMsgBuilder.append("[")
                            .append(level.name())
                            .append("]");
                    if (consoleMessage.sourceId() != null) {
                        logMsgBuilder.append(consoleMessage.sourceId())
                                .append(":")
                                .append(consoleMessage.lineNumber())
                                .append(" ");
                    }
                    logMsgBuilder.append(msg);
                    String logMsg = logMsgBuilder.toString();
                    // Error, warning and debug levels map to the same log levels; any other level
                    // is logged at info in debug builds and through the private log otherwise.
                    if (AmazonConsoleMessage.MessageLevel.ERROR.equals(level)) {
                        SWATLog.e(LOG_TAG, logMsg);
                    } else if (AmazonConsoleMessage.MessageLevel.WARNING.equals(level)) {
                        SWATLog.w(LOG_TAG, logMsg);
                    } else if (AmazonConsoleMessage.MessageLevel.DEBUG.equals(level)) {
                        SWATLog.d(LOG_TAG, logMsg);
                    } else if (BuildConfig.DEBUG) {
                        SWATLog.i(LOG_TAG, logMsg);
                    } else {
                        SWATPrivateLog.i(LOG_TAG, context, logMsg);
                    }
                }
                // Returning true marks every message as handled, including filtered ones.
                return true;
            }
        });

        // The bridge must come first: it sets nativeHost, which setUpExternalJSInterfaces calls at
        // its end.
        setUpJavascriptBridge();
        setUpExternalJSInterfaces();
        disableLongClicks();

        // if content description is null, screen reader reads URL
        // instead, screen reader should remain silent
        setContentDescription("\u00A0");
    }

    /**
     * Adds a previously delayed class to an existing view; it builds a throwaway instance only to
     * learn its interface name, then uses the object already injected under that name. Because
     * that name is already tracked, addExternalInterface records the component without injecting
     * it again, and nativeHost is given it as a new target. The class then moves to the static
     * list so later views build it like the defaults.
     */
    public void insertExternalJSInterface(BaseWebAppActivity activity, Class<? extends BaseWebAppComponent> c) {
        try {
            // Requires a public constructor taking a single int; a missing one throws, which the
            // catch below logs without changing any state.
            Constructor<? extends BaseWebAppComponent> constructor = c.getConstructor(int.class);
            if (constructor != null) {
                BaseWebAppComponent comp = constructor.newInstance(indexedJSInterfaceObjects.size());
                BaseWebAppComponent injectedComponent = (BaseWebAppComponent) injectedJSInterfaces.get(comp.getJavascriptInterfaceName());
                addExternalInterface(injectedComponent);
                injectedComponent.setActivity(activity);
                nativeHost.insertJavascriptInterfaceTargets(injectedComponent.getJavascriptInterfaceName(), injectedComponent);
                externalJSInterfaces.add(c);
                delayedExternalJSInterfaces.remove(c);
            } else {
                SWATLog.w(LOG_TAG, "No constructor matching (Activity, int) found for class " + c);
            }
        } catch (Exception e) {
            SWATLog.e(LOG_TAG, "Failure inserting externalJSInterface: " + c, e);
        }
    }

    /**
     * Joins every blacklist entry as a regex alternative in one group, matched case-insensitively:
     * entries "foo" and "bar\\d" give "(foo|bar\\d)". Entries are regex syntax, not literal text.
     * An empty array yields "()", which matches the empty string, so find() then succeeds on every
     * message.
     */
    private Pattern compileBlacklistRegex() {
        String[] patterns = getResources().getStringArray(R.array.webviewConsoleLogBlacklist);
        StringBuilder sb = new StringBuilder("(");
        String separator = "";

        for (String p : patterns) {
            sb.append(separator).append(p);
            separator = "|";
        }
        sb.append(")");
        String regex = sb.toString();
        SWATLog.i(LOG_TAG, String.format("Console messages matching the regex '%s' (without quotes) will be filtered out", regex));
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    /**
     * Adds a javascript interface only once per name
     * <br/>
     * Keeps a reference to every injected interface
     */
    @Override
    public void addJavascriptInterface(Object obj, String javascriptInterface) {
        // The first object registered under a name wins; later calls with the same name are
        // ignored without logging.
        if (!(injectedJSInterfaces.containsKey(javascriptInterface))) {
            injectedJSInterfaces.put(javascriptInterface, obj);
            SWATLog.d(LOG_TAG, "Adding javascript interface: " + javascriptInterface);
            super.addJavascriptInterface(obj, javascriptInterface);
        }
    }

    /**
     * Removes a javascript interface that was injected through this web view
     * <br/>
     * and drops it from the tracked injected interfaces
     */
    @Override
    public void removeJavascriptInterface(String interfaceName) {
        // Names not injected through this class are left alone.
        if (injectedJSInterfaces.containsKey(interfaceName)) {
            super.removeJavascriptInterface(interfaceName);
            injectedJSInterfaces.remove(interfaceName);
        }
    }

    @Override
    public void destroy() {
        // Only the injected-object map is cleared; the component map and indexed list keep their
        // entries.
        super.destroy();
        injectedJSInterfaces.clear();
    }

    /**
     * @see WebView#loadUrl(String)
     */
    @Override
    public void loadUrl(String url) {
        // url must not be null. matches() needs the whole string to fit, and the "javascript:"
        // prefix check is case-sensitive, so only lowercase script URLs skip marking the app
        // dirty.
        if (!url.matches("\\Ajavascript:.*")) {
            SWATApplication app = (SWATApplication) context.getApplicationContext();
            app.getCrashMitigator().setDirty(true);
        }
        // The rewritten URL, not the caller's, is what the view loads.
        String secureUrl = AmazonURLUtility.forceHttpsURL(url);
        super.loadUrl(secureUrl);
        // Reset the redirect url stored by the client
        if (client != null && client instanceof SWATWebViewClient) {
            ((SWATWebViewClient) client).resetRedirectUrl();
        }

        // Posted on every call, including javascript: URLs, right after the load has been
        // requested.
        SWATApplication.getEventTransport().post(new PageLoadFinishedEvent());
    }

    public String getLastUrlStarted() {
        // Null when no client is set or the client is not a SWATWebViewClient.
        return ( client != null && client instanceof SWATWebViewClient) ? ((SWATWebViewClient) client).getLastUrlStarted() : null;
    }

    /**
     * Determines whether this webview is in the view hierarchy
     * @return true if the webview has been added to a view hierarchy
     */
    public boolean isInViewHierarchy() {
        return getParent() != null;
    }

    /**
     * Registers an external web app component class to be added when a web view is set up
     * @param clazz See BaseWebAppComponent
     */
    public static void addExternalJSInterface(Class<? extends BaseWebAppComponent> clazz) {
        // Static and affects only views initialized afterward; views that already exist need
        // insertExternalJSInterface to pick up the class.
        delayedExternalJSInterfaces.add(clazz);
    }

    private void setUpJavascriptBridge() {
        // Both bridge objects are process-wide singletons, so every view is given the same two
        // instances.
        nativeHost = NativeHost.getInstance();
        addJavascriptInterface(nativeHost, nativeHost.getJavascriptInterfaceName());
        browserHost = BrowserHost.getInstance();
        addJavascriptInterface(browserHost, browserHost.getJavascriptInterfaceName());
    }

    private void setUpExternalJSInterfaces() {
        SWATLog.d(LOG_TAG, "Setting up JS interfaces");
        // Each class is tried on its own; a failure is logged and the loop moves on, and the next
        // class gets the same index.
        for (Class<? extends BaseWebAppComponent> c : externalJSInterfaces) {
            try {
                Constructor<? extends BaseWebAppComponent> constructor = c.getConstructor(int.class);
                if (constructor != null) {
                    BaseWebAppComponent comp = constructor.newInstance(indexedJSInterfaceObjects.size());
                    SWATLog.d(LOG_TAG, String.format("Instance %s created for WebAppComponent %s", comp, c.getSimpleName()));
                    addExternalInterface(comp);
                } else {
                    SWATLog.w(LOG_TAG, "No constructor matching (Activity, int) found for class " + c);
                }
            } catch (Exception e) {
                SWATLog.e(LOG_TAG, "Failure adding externalJSInterface: " + c, e);
            }
        }

        // Delayed classes are injected straight into the web view and the injected map, skipping
        // the component map and indexed list, so nativeHost does not get them here and
        // setComponentReferences does not reach them.
        for (Class<? extends BaseWebAppComponent> c : delayedExternalJSInterfaces) {
            try {
                Constructor<? extends BaseWebAppComponent> constructor = c.getConstructor(int.class);
                if (constructor != null) {
                    BaseWebAppComponent comp = constructor.newInstance(indexedJSInterfaceObjects.size());
                    String jsInterface = comp.getJavascriptInterfaceName();
                    injectedJSInterfaces.put(jsInterface, comp);
                    super.addJavascriptInterface(comp, jsInterface);
                } else {
                    SWATLog.w(LOG_TAG, "No constructor matching (Activity, int) found for class " + c);
                }
            } catch (Exception e) {
                SWATLog.e(LOG_TAG, "Failure adding externalJSInterface: " + c, e);
            }
        }

        // The whole name map is registered once, after both loops have run.
        nativeHost.registerJavascriptInterfaceTargets(javascriptInterfaceObjects);
    }

    private void addExternalInterface(BaseWebAppComponent comp) {
        // A repeated name replaces the map entry while the list keeps both components, and the
        // second web view injection is skipped.
        javascriptInterfaceObjects.put(comp.getJavascriptInterfaceName(), comp);
        indexedJSInterfaceObjects.add(comp);
        addJavascriptInterface(comp, comp.getJavascriptInterfaceName());
    }

    private void disableLongClicks() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the view's default long-press
                // handling never runs.
                return true;
            }
        });
    }

    /**
     * Sets the owning activity on every indexed component.
     * @param activity The WebAppActivity that owns this instance
     */
    public void setComponentReferences(BaseWebAppActivity activity) {
        // Only components in the indexed list receive the activity; delayed components injected
        // directly do not.
        for (BaseWebAppComponent comp : indexedJSInterfaceObjects) {
            comp.setActivity(activity);
        }
    }

    public static List<BaseWebAppComponent> getIndexedJSInterfaces() {
        // Always reads the newest view's live list, whichever view the caller holds.
        return instance != null ? instance.indexedJSInterfaceObjects : Collections.<BaseWebAppComponent>emptyList();
    }

    /**
     * Synchronized on this view, matching the lock invalidateInstance holds while clearing the
     * flag.
     */
    public synchronized boolean isValid() {
        return isValid;
    }

    public boolean isHWAccel() {
        return hwAccel;
    }

    public void setHWAccel(boolean hwa) {
        hwAccel = hwa;
    }

    public void removeFromParent()  {
        ViewParent webViewParent = getParent();
        // Does nothing when the view is detached or its parent is not a ViewGroup.
        if (webViewParent != null && (webViewParent instanceof ViewGroup)) {
            ViewGroup webViewParentGroup = (ViewGroup) webViewParent;
            webViewParentGroup.removeView(this);
        }
    }

    public void setWebViewTerminatedListener(WebViewTerminatedListener listener) {
        webViewTerminatedListener = listener;
    }

    public OnResumeTimestampJSInterface getOnResumeTimestampJSInterface() {
        // Looks up a fixed interface name; returns null when nothing is injected under it,
        // including after destroy.
        return (OnResumeTimestampJSInterface) injectedJSInterfaces.get("nativehost_OnResumeTimestamp");
    }
}
