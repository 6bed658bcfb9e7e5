/*
 * Hosts the web storefront in a shared webview and drives it through the activity lifecycle.
 * onCreate reads the open intent, runs the store-enabled, registration and network checks, builds
 * or reuses the webview and loads the store url. onResume then chooses, from the foregrounding
 * method and three application-wide state flags (wifi redirect, replaced webview, terminated
 * webview), whether to reload, re-announce the current page or just reveal it; onCreate and the
 * end of a completed onResume clear those flags. The webview client's page callbacks stop the load
 * timers, start an app-cache lookup and tell the page it is ready through BrowserHost and
 * NativeHost. Subclasses supply the layout, header bar, nav panel and JavaScript interfaces.
 */
package com.amazon.kindlestore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindlestore.eventbus.EventTransport;
import com.amazon.kindlestore.eventbus.events.StorefrontContextChangedEvent;
import com.amazon.kindlestore.metrics.KindleStoreMetricsListener;
import com.amazon.kindlestore.permissions.KindleStoreDeviceControlsHandler;
import com.amazon.kindlestore.utils.ExecutionUtil;
import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.swat.ForegroundedMethod;
import com.amazon.swat.stats.ProcessId;
import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.SWATToast;
import com.amazon.webapp.authentication.SetCookiesRunnable;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;
import com.amazon.webapp.cachetrigger.ServiceDataUrlFormats;
import com.amazon.webapp.cachetrigger.UrlCacher;
import com.amazon.webapp.db.AppCacheDAO;
import com.amazon.webapp.db.AppCacheDAOFuture;
import com.amazon.webapp.deviceevents.NetworkStatusChangeHelper;
import com.amazon.webapp.deviceevents.NetworkStatusChangeReceiver;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.jscommunication.OnResumeTimestampJSInterface;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.ui.dialog.NoAccountDialog;
import com.amazon.webapp.ui.dialog.NoNetworkDialog;
import com.amazon.webapp.utils.NetworkConnectivityUtility;
import com.amazon.webapp.utils.VersionResolver;
import com.amazon.webapp.utils.WebAppHostContextWrapper;
import com.amazon.webapp.utils.WebViewTransitionCover;
import com.amazon.webapp.webview.SWATWebKitFactory;
import com.amazon.webapp.webview.SWATWebView;
import com.amazon.webapp.webview.SWATWebViewClient;
import com.amazon.webapp.webview.WebViewTerminatedListener;
import com.amazon.webapp.webview.WebViewTimeout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply the layout and header hooks; setupLayout may assign webContainer itself,
 * otherwise onCreate looks it up by id.
 */
public abstract class KindleStoreActivity extends BaseWebAppActivity {

	/**
	 * Used both as the log tag and as the source name for every counter and timer recorded here.
	 */
	protected static final String LOG_TAG = "SWAT-KSA";
	/**
	 * Counters incremented when the open bundle's start time or fluidity name cannot be read, or
	 * when openIntentData is still null.
	 */
	private static final String INVALID_STORE_START_TIME_METRIC = "InvalidStoreStartTimeValue";
	private static final String INVALID_FLUIDITY_METRIC = "InvalidFluidityMetricValue";
	private static final String METRIC_EMPTY_INTENT_DATA_OBJECT = "EmptyIntentDataObject";
	/**
	 * Indicates that the flag to signify whenever the WebView is terminated
	 * 
	 */
	private static final String FLAG_WEBVIEW_WAS_TERMINATED = "webviewTerminated";
	/**
	 * Indicates that the flag to signify whenever the user was redirected to
	 * the wifi setup screen
	 * 
	 */
	private static final String FLAG_HAS_BEEN_REDIRECTED_TO_WIFI = "hasBeenRedirectedToWifi";
	/**
	 * Indicates that the flag to signify whenever the webview needs to be
	 * recycled
	 * 
	 */
	private static final String FLAG_WEBVIEW_WAS_INVALID = "webViewWasInvalid";
	/**
	 * The metric name for the time it takes to load the url formats
	 */
	protected static final String METRIC_URLFORMATS_START = "urlFormatsStartTime";
	
	/**
	 * onCreate starts with the cold name; onStop sets clickToSpinnerMetricName to null, and
	 * recordClickToSpinnerTime then switches to the warm name.
	 */
	private static final String METRIC_CLICK_TO_SPINNER_COLD = "clickToSpinnerCold";
	private static final String METRIC_CLICK_TO_SPINNER_WARM = "clickToSpinnerWarm";
	private static final String METRIC_ON_CREATE = "onCreate";
	private static final String METRIC_RETRIEVE_AUTH = "retrieveAuth";
	private static final String METRIC_APPCACHE_FILESIZE_BEFORE_FG_LOAD = "appCacheFileSizeBeforeFGLoad";
	private static final String METRIC_INT_TO_LOAD_URL = "intentToLoadUrl";
	private static final String METRIC_LOAD_URL_TO_PAGE_START = "loadUrlToPageStart";
	private static final String METRIC_CHROMIUM_PROCESS_CHANGED = "chromiumProcessChanged";
	/**
	 * Set by each onCreate to "opened_" followed by the app's version name, and incremented by
	 * each onStart.
	 */
	private static String METRIC_OPEN_COUNTER;
	protected FrameLayout webContainer;
	/**
	 * Cookie-setting futures from checkRegistrationStatus. Entries are only ever added, so
	 * initTasksFinished and waitForInitTasksToFinish cover every task submitted during this
	 * activity's life.
	 */
	private final List<Future<?>> initializationTasks = new ArrayList<Future<?>>();
	/**
	 * Restarted by onCreate and onNewIntent, and stopped in onResume only when it reloads or
	 * re-announces the page.
	 */
	private MetricEvent intentToLoadUrlTimer;
	/**
	 * Holds the no-account or no-network dialog. While it is non-null, revealWebviewContent does
	 * nothing; onResume drops it once the user has dismissed it.
	 */
	private AlertDialog alertDialog;
	private BrowserHost browserHost;
	private AppCacheDAO appCacheDAO;
	/**
	 * Started only when the device is registered, and stopped at the end of initializeWebView
	 * after the init tasks are done.
	 */
	private MetricEvent authTimer;
	private String clickToSpinnerMetricName;
	private static final String METRIC_WEBVIEW_TERMINATED = "webviewTerminated";
	private static final String METRIC_WEBVIEW_LOAD = "webviewLoad";
	private static final String FLUIDITY_METRIC_STORE_START_NAME = "storeStartTime";
	private static final String FLUIDITY_METRIC_NAME = "fluidityMetricsName";
	private static final String LEGACY_FLUIDITY_METRIC_NAME = "fluidityMetric";
	/**
	 * Zero means no Chromium pid has been seen yet, so the first reading is only stored, not
	 * compared.
	 */
	private int lastChromiumPid = 0;
	/**
	 * Created in onPageStarted, or lazily in injectOnKindleReady, and read there to report whether
	 * the page came from the app cache.
	 */
	private AppCacheDAOFuture<Boolean> appCacheTask;
	protected KindleStoreOpenIntentHandler openIntentHandler;
	protected StorefrontContext currentStorefrontContext;
	/**
	 * Stays null until handleIntent runs; getFluidityMetricsName and getStoreStartTime fall back
	 * when it is null.
	 */
	private KindleStoreOpenIntentHandler.KindleStoreOpenIntentData openIntentData;
	/**
	 * Built once by setupWebViewClient and reattached to whichever webview instance
	 * initializeWebView ends up with.
	 */
	private SWATWebViewClient webViewClient;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final NetworkStatusChangeReceiver networkStatusChangeReceiver = new NetworkStatusChangeReceiver();
	/**
	 * The {@link KindleStoreExceptionHandler} object for the Kindle Store
	 * Activity
	 */
	protected final KindleStoreExceptionHandler exceptionHandler = new KindleStoreExceptionHandler(this, LOG_TAG);
	/**
	 * Started by loadUrl and stopped by the client's onPageStarted.
	 */
	private MetricEvent loadUrlToPageStart;

	/**
	 * Called in onCreate before the webkit factory is initialized and the webview is created, so
	 * the interfaces exist when the instance is built.
	 */
	abstract void addJavaScriptInterfaces();

	/**
	 * Runs before the webContainer lookup and the transition cover are created.
	 */
	protected abstract void setupLayout();

	/**
	 * Called from handleIntent after openIntentData and the storefront context are updated.
	 */
	protected abstract void setHeaderActionBarContext(KindleStoreOpenIntentHandler handler);

	/**
	 * Called with false from updateStorefrontContext on every intent.
	 */
	protected abstract void setNavPanelContext(boolean visible);

	/**
	 * Called from afterOnResume on each resume.
	 */
	protected abstract void setupHeaderActionBar();

	public KindleStoreActivity() {
		// The class name is handed to the base activity.
		super(KindleStoreActivity.class.getName());
	}

	public long getWebAppIntentReceivedTime() {
		// Inherited field; getStoreStartTime falls back to it when no start time can be read from
		// the bundle.
		return webAppIntentReceivedTime;
	}

	public AuthTokenDAO getAuthTokenDAO() {
		// Relies on the application object being a SWATApplication, as every cast in this class
		// does.
		final SWATApplication app = (SWATApplication) getApplicationContext();
		return app.getAuthTokenDAO();
	}

	@Nonnull
	public Future<AuthTokenDAO> getAuthTokenDAOAsync(){
		return ((SWATApplication) getApplicationContext()).getAuthTokenDAOAsync();
	}

	public BrowserHost getBrowserHost() {
		return browserHost;
	}

	public StorefrontContext getCurrentStorefrontContext() {
		return currentStorefrontContext;
	}

	/**
	 * Returns the value included in the open bundle for the key
	 * fluidityMetricsName, or the legacy key fluidityMetric
	 * 
	 * @return fluidityMetric string
	 */
	public String getFluidityMetricsName() {
		// The new key wins when it holds a String. If it is missing or not a String (for example a
		// Long), the legacy key is tried. When neither yields a String, null is returned and the
		// invalid-fluidity counter is incremented.
		String fluidityMetrics = null;
		if (openIntentData != null) {
			final Map<?,?> openMetricsData = openIntentData.getMetricsData();
			if (openMetricsData.get(FLUIDITY_METRIC_NAME) instanceof String) {
				fluidityMetrics = (String) openMetricsData.get(FLUIDITY_METRIC_NAME);
			} else if (openMetricsData.get(LEGACY_FLUIDITY_METRIC_NAME) instanceof String) {
				fluidityMetrics = (String) openMetricsData.get(LEGACY_FLUIDITY_METRIC_NAME);
			}
			if (fluidityMetrics != null) {
				SWATLog.i(LOG_TAG, String.format("Setting fluidity metrics name to '%s'", fluidityMetrics));
			} else {
				SWATLog.w(LOG_TAG, "Fluidity metrics name missing or is not a string! Contact team who opened us!");
				openIntentData.logIntentData(Log.WARN);
				webAppMetrics.incrementMetricCounter(LOG_TAG, INVALID_FLUIDITY_METRIC);
			}
		} else {
			SWATLog.e(LOG_TAG, "openIntentData object was empty! Can't grab fluiditymetricName value");
			webAppMetrics.incrementMetricCounter(LOG_TAG, METRIC_EMPTY_INTENT_DATA_OBJECT);
		}

		return fluidityMetrics;
	}

	/**
	 * Returns the time (in milliseconds) when the Intent is fired to start the
	 * store.
	 * 
	 * When no start time can be read from the open bundle, the time the
	 * intent was received is used instead.
	 * 
	 * @return long storeStartTime
	 */
	public long getStoreStartTime() {
		// The storeStartTime key is tried first. Only when that key is absent is the value stored
		// under the fluidity-name key used, so the fluidity name is itself a key into the same
		// map. For example, "1500" parses to 1500, while "abc" bumps a counter and leaves the
		// value null. A present value that is neither a Long nor a String also stays null. Any
		// null ends in the intent-received time.
		long storeStartTimeMs = 0;
		if (openIntentData != null) {
			Long storeStartTimeValue = null;
			final Map<?, ?> openMetricsData = openIntentData.getMetricsData();
			Object value = openMetricsData.get(FLUIDITY_METRIC_STORE_START_NAME);
			if (value != null) {
				if (value instanceof Long) {
					storeStartTimeValue = (Long) value;
				} else if (value instanceof String) {
					SWATLog.d(LOG_TAG, "The value for storeStartTime is saved as a string vs. a long, attempting to convert");
					try {
						storeStartTimeValue = Long.parseLong((String) value);
					} catch (NumberFormatException e) {
						exceptionHandler.handleCheckedException(e, "Parsing storeStartTime failed using default");
						webAppMetrics.incrementMetricCounter(LOG_TAG, INVALID_STORE_START_TIME_METRIC);
					}
				}
			} else {
				Object fluidityMetricTimeValue = openMetricsData.get(getFluidityMetricsName());
				if (fluidityMetricTimeValue instanceof Long) {
					storeStartTimeValue = (Long) fluidityMetricTimeValue;
				} else if (fluidityMetricTimeValue instanceof String) {
					SWATLog.d(LOG_TAG, "The value for fluidityMetricTimeValue is saved as a string vs. a long, attempting to convert");
					try {
						storeStartTimeValue = Long.parseLong((String) fluidityMetricTimeValue);
					} catch (NumberFormatException e) {
						exceptionHandler.handleCheckedException(e, "Parsing fluidityMetricTimeValue failed using default");
						webAppMetrics.incrementMetricCounter(LOG_TAG, INVALID_FLUIDITY_METRIC);
					}
				}
			}
			if (storeStartTimeValue != null) {
				SWATLog.i(LOG_TAG, "Setting storeStartTime value for init data");
				storeStartTimeMs = storeStartTimeValue.longValue();
			} else {
				SWATLog.w(LOG_TAG,
						"Could not determerine storeStartTime from legacy key or fluidityMetric key (both missing or unpasrseable)! File bug! Using KindleStoreActivityStartTime as fallback");
				storeStartTimeMs = getWebAppIntentReceivedTime();
			}
		} else {
			SWATLog.e(LOG_TAG, "openIntentData object was empty! Can't grab storeStartTime value, defaulting to KindleStoreActivityStartTime");
			webAppMetrics.incrementMetricCounter(LOG_TAG, METRIC_EMPTY_INTENT_DATA_OBJECT);
			storeStartTimeMs = getWebAppIntentReceivedTime();
		}
		return storeStartTimeMs;
	}
	/**
	 * Sets up the store host: reads the open intent, prepares the layout, the
	 * transition cover and the webview, and loads the store url if the checks
	 * pass and the device is registered.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base activity is set up first; webAppMetrics and the lifecycle manager used below
		// come from it.
		super.onCreate(savedInstanceState);

		// Register for network status changes.
		LocalBroadcastManager.getInstance(this).registerReceiver(networkStatusChangeReceiver,
				new IntentFilter(NetworkStatusChangeReceiver.NETWORK_STATUS_CHANGED));

		// Setup and set opened metric name
		final String build = VersionResolver.getVersionName(this);
		// Stored in a static field, so the latest onCreate's version name is what onStart counts.
		METRIC_OPEN_COUNTER = String.format("opened_%s", build);
		openIntentHandler = new KindleStoreOpenIntentHandler(this);
		// This first handler only picks the storefront context and the service-data url early;
		// handleIntent later replaces it with a fresh one.
		updateStorefrontContext(openIntentHandler);

		// cache service data url if it's available
		final SWATApplication ctx = (SWATApplication) getApplicationContext();
		// Only detail and search intents prime the url cache.
		cacheServiceDataUrl(ctx, openIntentHandler);

		// Invalidate previous webview instances.
		SWATWebView.invalidateInstances();

		// Force load flag sniffing can alter this per-launch
		resetStateVariables(ctx);

		// Stopped only on the path where check() passes, so failed starts record no onCreate time.
		final MetricEvent onCreateTimer = webAppMetrics.startTimer(LOG_TAG, METRIC_ON_CREATE);
		// Since we can receive a new intent
		this.intentToLoadUrlTimer = webAppMetrics.startTimer(LOG_TAG, METRIC_INT_TO_LOAD_URL);

		// We start with a cold click so set the default
		clickToSpinnerMetricName = METRIC_CLICK_TO_SPINNER_COLD;
		final String buildType = (BuildConfig.DEBUG) ? "DEBUG" : "RELEASE";

		final String versionName = VersionResolver.getVersionName(ctx);
		final String startupMessage = String.format("%s - %s, version:%s", ctx.getPackageName(), buildType, versionName);

		SWATLog.i(LOG_TAG, startupMessage);
		// The same startup line is also shown as a toast.
		SWATToast.showText(ctx, startupMessage);

		// setup activity layout
		setupLayout();

		// Lookup by id only when setupLayout did not assign the container.
		if (webContainer == null) {
			webContainer = (FrameLayout) findViewById(R.id.StoreHostWebView);
		}
		// The cover wraps webContainer, so it must be created after the container is resolved.
		webViewTransitionCover = createWebViewTransitionCover();

		// Prevent black background flashing when activity starts
		obscureWebviewContent();

		// Needed by the page callbacks and injectOnKindleReady, so it is built before the webview
		// is.
		appCacheDAO = new AppCacheDAO(this, exceptionHandler);
		// Fills openIntentData, which getUrl reads below.
		handleIntent();

		// Both kinds of interface are registered before initializeWebView creates the instance.
		addJavaScriptInterfaces();
		addCommonJSInterface();
		// We can now safely initialize webkit
		SWATWebKitFactory.initializeWebKitFactory(this);

		// Runs before check(), so a webview exists even when the checks fail. The cookie task that
		// check() submits is not awaited here.
		initializeWebView();

		// Waits up to 5000 ms. The url is loaded only when this is true and check() also passes.
		final boolean isRegistered = AuthTokenUtils.isDeviceRegisteredWithTimeouts(ctx, 5000L);

		// check() may finish the activity or show a dialog instead of allowing the load.
		if (!check()) {
			// The spinner is only started visible if check() succeeds
			hideSpinner();
		} else {

			if (isRegistered) {
				String url = getUrl(openIntentData);
				loadUrl(url);
			}
			// Only stop this timer if we know check() has succeeded
			webAppMetrics.stopTimer(onCreateTimer, METRIC_ON_CREATE);
		}
	}

	/**
	 * Restarts the intent-to-load timer and handles the new open intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent restarts the intent-to-load measurement just as onCreate does.
		this.intentToLoadUrlTimer = webAppMetrics.startTimer(LOG_TAG, METRIC_INT_TO_LOAD_URL);
		// super.onNewIntent has stored the intent, so later getIntent() calls, such as the
		// STOREFRONTSEARCH check in revealWebviewContent, see the new intent.
		handleIntent();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void afterOnResume() {
		super.afterOnResume();
		setupHeaderActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Counted on every start, including returns from the background.
		WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_OPEN_COUNTER);
	}

	@Override
	protected void onResume() {
		// Record the resume timestamp as early as possible.
		if (webView != null && webView.getOnResumeTimestampJSInterface() != null) {
			// Set before super.onResume and before any reload, so the page can read this
			// timestamp.
			webView.getOnResumeTimestampJSInterface().setOnResumeTimestamp(System.currentTimeMillis());
		}

		super.onResume();
		// Pushes the current network status to the page on every resume.
		NetworkStatusChangeHelper.sendNetworkStatusAcrossJSBridge(getApplicationContext());

		SWATApplication.activityResumed();
		// Covers the page and, on the UI thread, records click-to-spinner time; after an onStop
		// this records the warm metric.
		obscureWebviewContent();

		final SWATApplication ctx = (SWATApplication) getApplicationContext();
		final ForegroundedMethod fgMethod = getLifecycleManager().getForegroundedMethod();
		// A dialog the user has dismissed no longer holds back revealWebviewContent.
		if (alertDialog != null && !alertDialog.isShowing()) {
			alertDialog = null;
		}

		// Returns from the no-wifi dialog or straight from onCreate skip the checks. Every other
		// method dismisses any dialog, reruns check() and reinitializes the webview, which may set
		// the replaced-webview flag read below.
		if (ForegroundedMethod.DIALOG_DISMISSED == fgMethod || ForegroundedMethod.CREATED == fgMethod) {

			// If we are returning from the NoWifi dialog or from onCreate, we don't
			// have to reload the url.
		} else {

			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			if (!check()) {
				// The spinner is only started visible if check() succeeds
				hideSpinner();
				// Returning here skips the timeout and leaves the state flags set until a later
				// resume completes.
				return;
			}

			initializeWebView();
		}

		final WebViewTimeout timeout = new WebViewTimeout(this);
		final boolean networkEvent = ForegroundedMethod.NEW_ENTRY == fgMethod;
		final boolean hasBeenRedirectedToWifi = ctx.getStateFlagValue(FLAG_HAS_BEEN_REDIRECTED_TO_WIFI);
		final boolean webViewWasInvalid = ctx.getStateFlagValue(FLAG_WEBVIEW_WAS_INVALID);
		// For example, after the no-network dialog sent the user to wifi settings the redirect
		// flag is true, so the url loads on return even when the method is not NEW_ENTRY.
		final boolean loadUrl = networkEvent || hasBeenRedirectedToWifi || webViewWasInvalid;

		// get value of state flag - this is true when webview terminates
		final boolean forceLoadUrl = ctx.getStateFlagValue(FLAG_WEBVIEW_WAS_TERMINATED);

		// After CREATED, onCreate has already loaded the url.
		if (webView != null && ForegroundedMethod.CREATED != fgMethod) {
			if (forceLoadUrl || loadUrl) {
				// If the webview has been terminated, force the store to reload
				// the url
				final String url = getUrl(openIntentData);
				final String currentUrl = webView.getUrl();
				WebAppMetrics.getInstance().stopTimer(intentToLoadUrlTimer, METRIC_INT_TO_LOAD_URL);

				// Unless the webview was terminated, a page already showing the same url is
				// re-announced rather than reloaded.
				if (!forceLoadUrl && url.equals(currentUrl)) {
					// Mark the crash mitigator dirty before re-announcing the
					// already loaded page
					ctx.getCrashMitigator().setDirty(true);
					injectOnKindleReady(url);
				} else {
					loadUrl(url);
				}
				// Logs the app-cache file size whenever a reload or re-announce happens.
				appCacheDAO.reportAppCacheFileSize(METRIC_APPCACHE_FILESIZE_BEFORE_FG_LOAD);
			} else {
				// When nothing needs loading, the page only gets the foreground event and is
				// uncovered.
				injectOnForegrounded(fgMethod);
				revealWebviewContent();

			}
		}

		// A fresh timeout task is started on every completed resume.
		timeout.startWebappTimerWithGivenAction(new KindleStoreTimeoutTask(this, (SWATApplication) getApplicationContext()));
		// The flags are one-shot: cleared once this resume has acted on them.
		resetStateVariables(ctx);
	}

	private void loadUrl(String url) {
		// Restarted on every load, so onPageStarted measures only the latest one.
		loadUrlToPageStart = WebAppMetrics.getInstance().startTimer(LOG_TAG, METRIC_LOAD_URL_TO_PAGE_START);
		SWATLog.i(LOG_TAG, "Loading url");
		webView.loadUrl(url);
	}

	private String getUrl(KindleStoreOpenIntentHandler.KindleStoreOpenIntentData openIntentData) {
		// Reads openIntentData directly and shows the url as a toast.
		String url = openIntentData.getOpenUrl();
		SWATToast.showText(this, url);
		return url;
	}

	private void updateStorefrontContext(KindleStoreOpenIntentHandler openIntentHandler) {
		StorefrontContext newStorefrontContext = openIntentHandler.getStorefrontContext();
		// Compared by reference; an event is posted only on a change, so two launches with the
		// same context post a single event.
		if (newStorefrontContext != currentStorefrontContext) {
			SWATLog.i(LOG_TAG, "Storefront context has changed to: " + newStorefrontContext);
			currentStorefrontContext = newStorefrontContext;
			EventTransport transport = SWATApplication.getEventTransport();
			transport.post(new StorefrontContextChangedEvent<StorefrontContext>(currentStorefrontContext));
		}

		// The nav panel is set to hidden on every context update.
		setNavPanelContext(false);
	}

	private void resetStateVariables(SWATApplication ctx) {
		SWATLog.d(LOG_TAG, "Resetting state variables");
		// Clears all three flags that onResume and checkNetwork read.
		ctx.setStateFlagValue(FLAG_HAS_BEEN_REDIRECTED_TO_WIFI, false);
		ctx.setStateFlagValue(FLAG_WEBVIEW_WAS_INVALID, false);
		ctx.setStateFlagValue(FLAG_WEBVIEW_WAS_TERMINATED, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SWATApplication.activityPaused();
		// The page is told it is backgrounded after the base pause and the application's pause
		// bookkeeping.
		injectOnBackgrounded();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Makes the next recordClickToSpinnerTime record a warm start.
		clickToSpinnerMetricName = null;
		if (webView != null) {
			// Detaches the webview on stop; revealWebviewContent adds it back when it has no
			// parent.
			webContainer.removeView(webView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(networkStatusChangeReceiver);
		// If we have a webviewinstance make sure we clean up our activity
		// context.
		if (webView != null) {
			// initializeWebView creates the webview with a WebAppHostContextWrapper that holds
			// this activity, so that reference is cleared and the instance invalidated here.
			final Context context = webView.getContext();
			if (context != null) {
				((WebAppHostContextWrapper) context).cleanUpActivityContext();
			}
			SWATWebView.invalidateInstance(webView);
		}
	}

	/**
	 * Called when the physical Back button is pressed.
	 */
	@Override
	public void onBackPressed() {
		SWATLog.i(LOG_TAG, "onBackPressed");
		// The page handles back; super is not called, so the activity does not finish itself here.
		NativeHost.getInstance().triggerNativeEvent("onBackClicked");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is used as an index into the indexed JavaScript interfaces. For example,
		// requestCode 1 with three interfaces goes to the second one; a code at or above the list
		// size finds no target and is only logged.
		BaseWebAppComponent targetToHandleResult = null;
		final List<BaseWebAppComponent> indexedJSInterfaceObjects = SWATWebView.getIndexedJSInterfaces();
		if (requestCode < indexedJSInterfaceObjects.size()) {
			targetToHandleResult = indexedJSInterfaceObjects.get(requestCode);
		}
		SWATLog.i(LOG_TAG, String.format("onActivityResult: requestCode:%d, resultCode;%d, data:%s, targetToHandleResult:%s", requestCode, resultCode, data, targetToHandleResult));
		if (targetToHandleResult != null) {
			targetToHandleResult.handleResult(resultCode, data);
		}
	}

	protected WebViewTransitionCover createWebViewTransitionCover() {
		// The cover combines the container, this spinner and the resources.
		ProgressBar loadingSpinner = (ProgressBar) findViewById(R.id.storeHostWebViewProgressBar);
		return WebViewTransitionCover.createWebViewTransitionCover(webContainer, loadingSpinner, getResources());
	}

	protected boolean check() {
		// The store-enabled check comes first: if it fails, the activity finishes and false is
		// returned with no further checks. The network is checked only for a registered device, so
		// at most one dialog is shown.
		boolean canInitialize = false;
		/**
		 * This is the non-blocking init routine for the store. It is invoked
		 * from onCreate and onResume.
		 */
		SWATLog.i(LOG_TAG, "Triggering store enabled/available checks and trigger init");
		if (!checkStoreEnabled()) {
			finish();
		} else {

			boolean canCallKindleServices = checkRegistrationStatus();
			if (canCallKindleServices && checkNetwork()) {
				canInitialize = true;
			}
		}
		return canInitialize;
	}

	protected void initializeWebView() {
		// Times only the webview and client setup, not the wait on init tasks.
		final MetricEvent webviewTimer = webAppMetrics.startTimer(LOG_TAG, METRIC_WEBVIEW_LOAD);
		final SWATApplication app = (SWATApplication) getApplicationContext();
		final UrlCacher urlCacher = app.getUrlCacher();
		// A new instance is made when none exists or the current one is invalid, for example after
		// onCreate invalidated all instances. The flag set here makes onResume load the url.
		if (webView == null || !webView.isValid()) {
			SWATLog.i(LOG_TAG, "Getting new webview instance, the current one is " + (webView == null ? "null " : "invalid"));
			app.setStateFlagValue(FLAG_WEBVIEW_WAS_INVALID, true);
			WebAppHostContextWrapper wrapperContext = new WebAppHostContextWrapper(getApplicationContext());
			wrapperContext.setActivityContext(this);
			webView = SWATWebView.createInstance(wrapperContext);
			// Update the user agent string so that the urlCacher.getServiceData
			// uses the proper user agent string.
			urlCacher.setUserAgent(webView.getSettings().getUserAgentString());
			setupAmazonWebView();
			// The instance's own wrapper context is also pointed at this activity.
			final WebAppHostContextWrapper webViewContext = (WebAppHostContextWrapper) webView.getContext();
			webViewContext.setActivityContext(this);
		}

		if (webViewClient == null) {
			setupWebViewClient();
		}

		// Reattached on every call so the current instance always uses the shared client.
		webView.setWebViewClient(webViewClient);
		webAppMetrics.stopTimer(webviewTimer, METRIC_WEBVIEW_LOAD);

		// Blocks the calling thread on the cookie tasks when any is still running.
		if (initTasksFinished()) {
			SWATLog.i(LOG_TAG, "Init finished!");
		} else {
			SWATLog.w(LOG_TAG, "Initialization failed to finish, blocking on token retrieval");
			long start = SystemClock.uptimeMillis();
			waitForInitTasksToFinish();
			// Integer seconds, so a 1500 ms wait logs as 1 s.
			SWATLog.i(LOG_TAG, String.format("Init finished - took %d s", (SystemClock.uptimeMillis() - start) / 1000L));
		}
		// The auth timer thus covers registration through finished cookie setup.
		if (authTimer != null) {
			webAppMetrics.stopTimer(authTimer, METRIC_RETRIEVE_AUTH);
		}
	}

	public void recordClickToSpinnerTime() {
		// Null only after onStop, so any later start counts as warm.
		if (clickToSpinnerMetricName == null) {
			clickToSpinnerMetricName = METRIC_CLICK_TO_SPINNER_WARM;
		}
		// Measured from the store start time; a start 800 ms ago records 800.
		final long clickToSpinnerTotalTimeElapsed = System.currentTimeMillis() - getStoreStartTime();
		webAppMetrics.recordTimer(LOG_TAG, clickToSpinnerMetricName, clickToSpinnerTotalTimeElapsed);
	}

	private void setupAmazonWebView() {
		SWATLog.d(LOG_TAG, "Setting up webview");
		// Both singletons are pointed at this activity whenever a new webview is set up.
		NativeHost.getInstance().setActivity(this);
		browserHost = BrowserHost.getInstance();
		browserHost.setActivity(this);
		webView.setComponentReferences(this);
		// The counter name carries the state and code, for example webviewTerminated-fg-3 for code
		// 3 while in the foreground. The flag set here forces a reload on the next onResume.
		webView.setWebViewTerminatedListener(new WebViewTerminatedListener() {
			@Override
			public void onWebViewTerminated(int errorCode) {
				SWATLog.e(LOG_TAG, "onWebViewTerminated errorCode => " + errorCode);
				if (SWATApplication.isForeground()) {
					SWATLog.wtf(LOG_TAG, "Store WebView terminated while foregrounded!");
					webAppMetrics.incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_WEBVIEW_TERMINATED + "-fg-" + errorCode);
				} else {
					webAppMetrics.incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_WEBVIEW_TERMINATED + "-bg-" + errorCode);
				}
				// get the instance of SWATApplication and set FLAG_WEBVIEW_WAS_TERMINATED to true
				((SWATApplication) getApplicationContext()).setStateFlagValue(FLAG_WEBVIEW_WAS_TERMINATED, true);
			}
		});
		// Metrics from WebAppMetrics are routed through a listener bound to this activity.
		WebAppMetrics.setListener(new KindleStoreMetricsListener(this));
	}

	private void setupWebViewClient() {
		final SWATApplication app = (SWATApplication) getApplicationContext();
		final UrlCacher urlCacher = app.getUrlCacher();
		webViewClient = new SWATWebViewClient(LOG_TAG, urlCacher) {

			@Override
			public void onPageStarted(AmazonWebView webView, String url, Bitmap favicon) {
				// Stops the load timer, starts the app-cache lookup for the url and shows the
				// loading cover for the current context.
				super.onPageStarted(webView, url, favicon);
				WebAppMetrics.getInstance().stopTimer(loadUrlToPageStart, METRIC_LOAD_URL_TO_PAGE_START);
				appCacheTask = appCacheDAO.getIsDownloadedFuture(url);
				webViewTransitionCover.announceLoading(currentStorefrontContext);
			}

			@Override
			public void onPageFinished(AmazonWebView webView, String url) {
				SWATLog.i(LOG_TAG, "onPageFinished AmazonWebView");
				super.onPageFinished(webView, url);
				// Each finished page triggers webAppReady and the kindle-ready call.
				onAmazonWebViewReady(url);
			}
		};
	}

	@Override
	public void revealWebviewContent() {
		// Skipped while a dialog is held or before the cover exists; the view work runs on the UI
		// thread.
		if (webViewTransitionCover != null && alertDialog == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Adds the webview back when onStop detached it.
					if (webView != null && webView.getParent() == null) {
						webContainer.addView(webView);
					}
					webViewTransitionCover.revealView();
					if (webView != null) {
						// Focus is withheld when the current intent asked for storefront search.
						if (getIntent().getBooleanExtra(DestinationType.STOREFRONTSEARCH.toString(), false) == false) {
							webView.requestFocus();
						} else {
							SWATLog.i(LOG_TAG, "Not requesting webview focus as STOREFRONTSEARCH was launched.");
						}
					}
				}
			});
		}
	}

	/**
	 * Hides the spinner on the UI thread; does nothing before the cover exists.
	 */
	public void hideSpinner() {
		if (webViewTransitionCover != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webViewTransitionCover.hideSpinner();
				}
			});
		}
	}

	public void obscureWebviewContent() {
		if (webViewTransitionCover != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webViewTransitionCover.obscureView();
					// Recorded on the UI thread right after the cover is shown.
					recordClickToSpinnerTime();
				}
			});
		}
	}

	private void recordChromiumStatus() {
		// Only the first pid is tracked. A change between two positive readings counts 1,
		// otherwise 0; for example, 1200 then 1350 counts 1.
		final int[] pids = ProcessId.getApplicationChromiumPids(this);
		if (pids.length > 0) {
			final int currentChromiumPid = pids[0];
			if (currentChromiumPid > 0 && lastChromiumPid > 0) {
				if (lastChromiumPid != currentChromiumPid) {
					SWATLog.w(LOG_TAG, "Chromium process id changed. It may have crashed! currentChromiumPid => " + currentChromiumPid + " lastChromiumPid => " + lastChromiumPid);
					webAppMetrics.incrementMetricCounter(LOG_TAG, METRIC_CHROMIUM_PROCESS_CHANGED, 1);
				} else {
					webAppMetrics.incrementMetricCounter(LOG_TAG, METRIC_CHROMIUM_PROCESS_CHANGED, 0);
				}
			}
			lastChromiumPid = currentChromiumPid;
		}
	}

	/******************** Communication with store methods ***********************/
	/**
	 * Called when the webview has finished loading a page.
	 * 
	 * @see BrowserHost
	 */
	private void onAmazonWebViewReady(String url) {
		SWATLog.i(LOG_TAG, "calling webAppReady()");
		// Tells the native host first, then announces readiness to the page.
		nativeHost.webAppReady();
		injectOnKindleReady(url);
	}

	/**
	 * Notifies the store that it is ready, reporting whether the page was
	 * served from the app cache.
	 * 
	 * @see BrowserHost
	 */
	private void injectOnKindleReady(String url) {
		// Null on the first re-announce from onResume before any page has started, so the lookup
		// is made here.
		if (appCacheTask == null) {
			appCacheTask = appCacheDAO.getIsDownloadedFuture(url);
		}

		// Waits on the lookup; a null result counts as not cached.
		final boolean fromCache = isAppCacheDownloaded();

		SWATLog.i(LOG_TAG, "calling kindle ready fromCache=>" + fromCache);
		// The foregrounding method is sent as its string form.
		browserHost.kindleReady(fromCache, String.valueOf(getLifecycleManager().getForegroundedMethod()));

		// Since the metrics will be recorded async check the chromium status in
		// 1 second.
		if (SWATWebKitFactory.isChromium()) {
			// Runs on the main looper 1000 ms later.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recordChromiumStatus();
				}
			}, 1000L);
		}
	}

	private void injectOnForegrounded(ForegroundedMethod fgMethod) {

		// backgroundTime is added only when the application reports a background duration.
		final JSONObject data = new JSONObject();
		try {
			data.put("foregroundedMethod", fgMethod);
			final Long bgTime = SWATApplication.getBackgroundTimeDuration();

			if (bgTime != null) {
				data.put("backgroundTime", bgTime);
			}
			nativeHost.triggerNativeEvent("onForegrounded", data.toString());
		} catch (JSONException e) {
			SWATLog.e(LOG_TAG, "error creating onForegrounded message", e);
		}
	}

	private void injectOnBackgrounded() {

		nativeHost.triggerNativeEvent("onBackgrounded");
	}

	/*********************** Kindle store initialization methods *******************/

	private boolean isAppCacheDownloaded() {
		final Boolean result = appCacheTask.get();
		return result == null ? false : result.booleanValue();
	}

	/**
	 * Checks that the device is registered and, if so, starts setting the
	 * auth cookies in the background; otherwise shows the no account dialog.
	 */
	protected boolean checkRegistrationStatus() {
		SWATLog.i(LOG_TAG, "Checking registration status");
		final SWATApplication ctx = (SWATApplication) getApplicationContext();
		// Waits up to 5000 ms for the token store, then up to 5000 ms more for the registration
		// check.
		final AuthTokenDAO authTokenDAO = ExecutionUtil.getResult(ctx.getAuthTokenDAOAsync(), AuthTokenUtils.METRIC_INIT_AUTH_TOKEN, 5000L);
		boolean isDeviceRegistered = AuthTokenUtils.isDeviceRegisteredWithTimeouts(authTokenDAO, 5000L);
		if (isDeviceRegistered) {
			authTimer = webAppMetrics.startTimer(LOG_TAG, METRIC_RETRIEVE_AUTH);
			ExecutorService threadPool = SWATApplication.getThreadPool();
			final SetCookiesRunnable setCookiesRunnable = new SetCookiesRunnable(getApplicationContext(), authTokenDAO, exceptionHandler);
			// Runs on the shared pool; initializeWebView waits for it on its next run.
			final Future<?> tokenFetchTask = threadPool.submit(setCookiesRunnable);
			initializationTasks.add(tokenFetchTask);
		} else {
			SWATLog.i(LOG_TAG, "No account registered, showing dialog");
			// Kept in alertDialog so revealWebviewContent stays blocked while it is up.
			alertDialog = NoAccountDialog.buildNoAccountDialog(this);
			alertDialog.show();
		}
		return isDeviceRegistered;
	}

	protected boolean checkStoreEnabled() {
		final KindleStoreDeviceControlsHandler deviceControlsDAO = new KindleStoreDeviceControlsHandler(this);

		// Detail and other destinations have no storefront context; like the header bar and the
		// nav panel, they are checked as the bookstore.
		final StorefrontContext storefrontContext = openIntentHandler.getStorefrontContext() == null
				? StorefrontContext.BOOKSTORE : openIntentHandler.getStorefrontContext();

		boolean storeAvailable = true;

		// A blocked store launches the device-controls message; check() then finishes this
		// activity.
		if (!deviceControlsDAO.isStorePermissionEnabled(storefrontContext)) {
			SWATLog.i(LOG_TAG, "Kindle Store blocked for storefront due to Device Control setting, attempting to show Parental Controls dialog.");
			storeAvailable = false;
			Intent dcIntent = deviceControlsDAO.getDeviceControlsMessageIntent(storefrontContext);
			launchActivity(dcIntent);
		}

		return storeAvailable;
	}

	/** convenience method for checking initialization state */
	private Boolean initTasksFinished() {
		// True for an empty list.
		for (Future<?> f : initializationTasks) {
			if (!f.isDone()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Waits on each task in turn. A failed task is handled and the loop moves on, while an
	 * interrupt stops waiting for the remaining tasks.
	 */
	private void waitForInitTasksToFinish() {
		try {
			for (Future<?> f : initializationTasks) {
				try {
					f.get();
				} catch (ExecutionException e) {
					exceptionHandler.handleThreadExecutionException(e, "Saw ExecutionException while initalizing", LOG_TAG);
				}
			}
		} catch (InterruptedException e) {
			exceptionHandler.handleInterruptedException(e, "Caught InterruptedException while initializing", LOG_TAG);
		}
	}

	@Override
	public String getMetricsDomain() {
		return "KINDLE_STORE";
	}

	/******************** Connectivity Checking ***********************/

	/**
	 * Determines if active wireless connection exists
	 */
	protected boolean checkNetwork() {
		// The dialog appears only when offline and the method is null, requires a webview action,
		// or a wifi redirect already happened. Offline with any other method and no earlier
		// redirect returns true without a dialog.
		boolean isConnected = true;
		final ForegroundedMethod fgMethod = getLifecycleManager().getForegroundedMethod();
		final SWATApplication ctx = (SWATApplication) getApplicationContext();

		/**
		 * If this flag is set then the user has chosen to leave the activity to
		 * to turn on wireless before returning.
		 */
		if (!NetworkConnectivityUtility.isNetworkConnected(this) && (fgMethod == null || fgMethod.isWebViewActionRequired() || ctx.getStateFlagValue(FLAG_HAS_BEEN_REDIRECTED_TO_WIFI))) {
			SWATLog.i(LOG_TAG, "Attempted to open store with no connectivity");
			alertDialog = NoNetworkDialog.buildNoNetworkDialog(this);
			alertDialog.show();
			isConnected = false;
			// onResume reads this flag to force a url load when the user comes back.
			ctx.setStateFlagValue(FLAG_HAS_BEEN_REDIRECTED_TO_WIFI, true);
		}

		return isConnected;
	}

	protected void cacheServiceDataUrl(SWATApplication ctx, KindleStoreOpenIntentHandler openIntentHandler) {
		final UrlCacher urlCacher = ctx.getUrlCacher();
		// Only detail and search intents produce a service-data url.
		if (openIntentHandler.isDetailIntent() || openIntentHandler.isSearchIntent()) {
			final MetricEvent urlFormatsTimer = webAppMetrics.startTimer(LOG_TAG, METRIC_URLFORMATS_START);
			ServiceDataUrlFormats urlFormats = ctx.getServiceDataUrlFormats();
			// An url already in the cacher is left as it is.
			urlCacher.putIfAbsent(urlFormats.generateServiceDataUrlFromIntentHandler(openIntentHandler));
			webAppMetrics.stopTimer(urlFormatsTimer, METRIC_URLFORMATS_START);
		}
	}

	private void addCommonJSInterface() {
		// add the OnResumeTimestampJSInterface here
		SWATWebView.addExternalJSInterface(OnResumeTimestampJSInterface.class);
	}

	private void handleIntent() {
		// A new handler per intent replaces the one from onCreate. The data is read first, then
		// the storefront context and header bar are updated from it.
		openIntentHandler = new KindleStoreOpenIntentHandler(this);
		openIntentData = openIntentHandler.handleOpenIntent();
		updateStorefrontContext(openIntentHandler);
		setHeaderActionBarContext(openIntentHandler);
	}

}
