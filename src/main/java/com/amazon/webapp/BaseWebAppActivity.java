package com.amazon.webapp;

import amazon.dialog.AmazonAlertDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.amazon.swat.ActivityLifecycleManager;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManager;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManagers;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.BaseExceptionHandler;
import com.amazon.webapp.utils.IntentTargetTranslator;
import com.amazon.webapp.utils.PrivacyUtility;
import com.amazon.webapp.utils.WebViewTransitionCover;
import com.amazon.webapp.utils.exception.MalformedOpenIntentException;
import com.amazon.webapp.utils.exception.TargetNotFoundException;
import com.amazon.webapp.utils.exception.UnexpectedOpenTargetException;
import com.amazon.webapp.webview.SWATWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base activity class which contains code to be used by all the Activity containing SWATWebView.
 */
public abstract class BaseWebAppActivity extends Activity {

    /** Log tag for the activity. */
    private static final String LOG_TAG = "SWAT-WebAppAct";
    
    /** Ref to SWAT webview */
    protected SWATWebView webView;
    
    /** Ref to native host instance */
    protected NativeHost nativeHost;
    
    /** Ref to webapp's metrics instance */
    protected WebAppMetrics webAppMetrics;

    /** String for metric on setup of Javascript bridge failure */
    private static final String METRIC_JS_BRIDGE_SETUP_FAILED = "JavacriptBridgeSetupFailed";
    /** String for metric on successful launch */
    private static final String METRIC_LAUNCH_SUCCESS = "launchSuccess";
    /** String for metric on failed launch */
    private static final String METRIC_LAUNCH_FAILED = "launchFailed";
    /** The intent to start the activity with */
    private Intent startIntent;
    /** String for metric on launch */
    private static final String METRIC_LAUNCH = "launch";

    /**
     * Runnables that should be run after onResume completes (or when the app is foregrounded).
     */
    protected Runnable afterOnResumeRunnable;
    
    /**
     * Receives every lifecycle callback of this activity. It is built in the constructor from the
     * name the subclass passes.
     */
    private final ActivityLifecycleManager lifecycleMgr;
    
    /**
     * A fadeable cover for a webview, revealed once the webview content is ready.
     */
    protected WebViewTransitionCover webViewTransitionCover = null;
    
    /**
     * Time at which the intent to open the web application was received from the OS.
     */
    protected long webAppIntentReceivedTime;
    
    /** ExecutorService used for long-running things */
    protected final ExecutorService threadPool;

    /**
     * The future tracking the OnStoreFinishedLoading task. A new task is only started when there is
     * none yet or the previous one is done.
     */
    private volatile Future<?> cmsPageReadyFuture = null;
    
    
    /** Time to wait for the above-the-fold content to load */
    private static final long WAIT_FOR_ATF_TIME = 13500;
    
    /** Used for {@link #cmsPageReadyFuture} */
    private final Object cmsPageReadyMonitor = new Object();
    
    /**
     * Reports through this activity and LOG_TAG. In onCreate it is called for an unexpected target
     * and for unreadable open intents.
     */
    private final BaseExceptionHandler exceptionHandler = new BaseExceptionHandler(this, LOG_TAG);

    /** All alert dialogs associated with this activity. */
    private List<AmazonAlertDialog> pendingDialogs = new ArrayList<AmazonAlertDialog>();
	
    /**
     * Looks up the component registered for the given request code.
     * 
     * @return the component, or null if none is registered for the request code
     */
    @Nullable
    public static BaseWebAppComponent getTargetToHandleResult(int requestCode) {
        // An unknown request code yields null rather than an exception, and onActivityResult then
        // logs the result and drops it.
        if (requestCode >= 0 && requestCode < SWATWebView.getIndexedJSInterfaces().size()) {
            return SWATWebView.getIndexedJSInterfaces().get(requestCode);
        }
        SWATLog.w(BaseWebAppActivity.LOG_TAG, "Did not find requestCode " + requestCode + 
                " to handle with appropriate component. Returning null.");
        return null;
    }
	
	/**
	 * Subclasses supply the name used by the lifecycle manager. The thread pool comes from
	 * SWATApplication rather than being created for each activity.
	 */
	public BaseWebAppActivity(String activityName) {
	    super();
	    this.lifecycleMgr = new ActivityLifecycleManager(activityName);
	    this.threadPool = SWATApplication.getThreadPool();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lifecycle manager only sees the intent after it passes through
        // PrivacyUtility.scrubSensitiveIntent, with Log.INFO as the level.
        lifecycleMgr.onCreate(PrivacyUtility.scrubSensitiveIntent(this, getIntent(), Log.INFO));
        SWATLog.resetStartTime();

        // Launch time for this intent. onNewIntent resets it.
        webAppIntentReceivedTime = System.currentTimeMillis();

        //set up metrics
        WebAppMetrics.setupInstance(getApplicationContext());
        // setupInstance must run first, so that getInstance below and every later metric call find
        // an instance.
        webAppMetrics = WebAppMetrics.getInstance(); 
        
        SWATLog.i(LOG_TAG, "WebAppLauncherActivity.onCreate");
        // Must run before startIntent is read on the next lines. Subclasses may override how the
        // intent is obtained.
        getStartIntent();

        // Assumes the application class is SWATApplication; any other class makes this cast throw
        // ClassCastException.
        SWATApplication curAppContext = (SWATApplication) getApplicationContext();
        curAppContext.setActivity(this);
        // Unrecognised or malformed targets fall back to IntentTarget.DEFAULT, so this is never
        // left unset by those two cases.
        IntentTarget targetDestination = getTargetFromIntent(startIntent);
        
        webAppMetrics.incrementMetricCounter(LOG_TAG, METRIC_LAUNCH);
                
        Class<?> targetClass = targetDestination.getClassForTarget();
        SWATLog.i(LOG_TAG, "Opening to " + targetClass.getSimpleName());
        
        // The requested target is not handled by this activity.
        if(!targetClass.isAssignableFrom(this.getClass())) {
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_LAUNCH_FAILED);
            exceptionHandler.handleUncheckedException(new UnexpectedOpenTargetException(), 
                    "Could not launch web app " + targetDestination); 
        }
        
        webAppMetrics.incrementMetricCounter(LOG_TAG, METRIC_LAUNCH_SUCCESS);
        
        // The NativeHost singleton is pointed at the most recently created activity.
        nativeHost = NativeHost.getInstance();
        nativeHost.setActivity(this);
        
        final CMSLifecycleManager cmsLifecycleManager = CMSLifecycleManagers.getInstance(curAppContext);
        cmsLifecycleManager.onMainActivityCreate();
    }
    
	/**
	 * Runs on the UI thread after onResume, through the runnable built in onResume, and only while
	 * SWATApplication reports the app in the foreground.
	 */
	protected void afterOnResume() {
        // Override as necessary
	}
    
	/**
	 * This method can be overriden if the activity start intent has to be
	 * obtained in another way. Otherwise, we just use the intent obtained from getIntent().
	 */
	public void getStartIntent() {
		startIntent = getIntent();
	}
	
	/**
	 * Get the {@link ActivityLifecycleManager}.
	 */
	public ActivityLifecycleManager getActivityLifecycleManager() {
	    return lifecycleMgr;
	}
	
	/**
	 * Stores the new intent as getIntent(), so onRestart reads it as the start intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		webAppIntentReceivedTime = System.currentTimeMillis();

		lifecycleMgr.onNewIntent(PrivacyUtility.scrubSensitiveIntent(this, intent, Log.INFO));
	}
	
    /**
	 * Called after onStop() when the current activity is being re-displayed to the user (the user
	 * has navigated back to it). It will be followed by onStart() and then onResume().
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		lifecycleMgr.onRestart();
		// Re-reads the start intent so that the onStart that follows passes it to the application
		// again.
		getStartIntent();
	}
    
    /**
     * Schedules the {@link Runnable} for UI thread access, and only UI thread access.
     * 
     * @param r
     *            A "fire and forget" UI thread task.
     */
    protected void scheduleForUI(final Runnable r) {
        // Hops through the thread pool before posting to the UI thread, so r never runs inline,
        // even when called from the UI thread.
        this.threadPool.submit(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(r);
            }
        });
    }

	/**
	 * Called when the activity is becoming visible to the user. Passes the start intent on to
	 * the application.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		lifecycleMgr.onStart();
		SWATApplication curAppContext = (SWATApplication)getApplicationContext();
		curAppContext.setOpenIntent(startIntent);  
	}
	
	@Override
	protected void onResume() {
		// The runnable doubles as a guard: a new one is scheduled only while the field is null. It
		// is reset to null only when it runs with the app in the background, so after one run in
		// the foreground later resumes do not call afterOnResume again.
		if (afterOnResumeRunnable == null) {
			afterOnResumeRunnable = new Runnable() {
				@Override
				public void run() {
					if (!SWATApplication.isForeground()) {
						afterOnResumeRunnable = null;
					} else {
						afterOnResume();
					}
				}
			};
			scheduleForUI(afterOnResumeRunnable);
		}
		super.onResume();
		lifecycleMgr.onResume();
		// webView stays null until a subclass assigns it, which is why every use here is guarded.
		if (null != webView) {
		    webView.onResume();
            // The WebView is resumed before its timers. onPause below undoes these two steps in
            // reverse order.
            webView.resumeTimers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// With no PowerManager the screen is treated as on.
		boolean screenOn = (null != powerManager) ? powerManager.isScreenOn() : true;
		lifecycleMgr.onPause(screenOn);
		if (null != webView) {
		    // WebView.pauseTimers applies to all WebViews in the process, not just this one.
		    webView.pauseTimers();
	        webView.onPause();
		}
	}
	
	@Override
	protected void onStop() {
	    SWATApplication app = (SWATApplication)this.getApplicationContext();
	    app.getCrashMitigator().setDirty(false);
	    super.onStop();
	    lifecycleMgr.onStop();
	    
	    // Uses the same monitor as the synchronized dialog methods. Every pending dialog is
	    // cancelled, and the list is then emptied, so it is empty after each stop.
	    synchronized(this) {
	        for(AmazonAlertDialog dialog : pendingDialogs) {
	            SWATLog.d(LOG_TAG, "Canceling dialog " + dialog);
	            dialog.cancel();
	        }

	        removePendingDialogs();
	    }
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	    lifecycleMgr.onDestroy();
	}
	
	protected ActivityLifecycleManager getLifecycleManager() {
		return lifecycleMgr;
	}
	
	/**
	 * In this class it only records a failure metric when webView is null; nothing else is set up
	 * here.
	 */
	protected void setUpJavascriptBridge() {
	    // We verify that we have a valid view before we invoke any methods that assume that we have
	    // a valid view.

	    if (null == webView) {
	        SWATLog.w(LOG_TAG, "Tried to set up JS bridge on null webview");
	        webAppMetrics.incrementMetricCounter(Log.ERROR, LOG_TAG,
	                METRIC_JS_BRIDGE_SETUP_FAILED);
	    }
	}
	
    /**
     * The implementing Activity's webview, or null if there is none.
     */
    @CheckForNull
    public SWATWebView getActivityWebview() {
        return this.webView;
    }

    /**
	 * Get a reference to the nativeHost
	 * 
	 * @return the nativeHost used by the activity
	 */
	public NativeHost getNativeHost() {
	    return nativeHost;
	}

	/**
	 * Interface method for anything that wants to send info to the SWATWebView.
	 *    
	 */
    public void sendMessageToWebview(String messageString, JSONObject messageData ){
        // Sends {"method": messageString, "params": messageData}. For example, ("x", {"a":1})
        // becomes {"method":"x","params":{"a":1}}. A JSONException is ignored and whatever was
        // built is still sent.
        JSONObject message = new JSONObject(); 
        try {
            message.put("method",  messageString);
            message.put("params", messageData);
        } catch (JSONException e) {}
        nativeHost.triggerNativeMessage(message.toString()); 
    }
    
	/**
	 * Override of Activity#startActivity(android.content.Intent)
	 * 
	 * <p>
	 * Add boilerplate debug logging with intent extras.
	 */
	@Override
	public void startActivity(Intent intent) {
        // Logs the full intent URI and its extras at info level before delegating.
        SWATLog.i(LOG_TAG, String.format("Starting activity with %s, extras:%s", 
                intent.toUri(Intent.URI_INTENT_SCHEME), intent.getExtras()));
        super.startActivity(intent);
    }
	
	/**
	 * Override of {@link Context#startService(Intent)}.
	 * 
	 * <p>
	 * Add boilerplate debug logging.
	 */
	@Override
	public ComponentName startService(Intent intent) {
	    SWATLog.i(LOG_TAG, String.format("Starting Service with %s, extras:%s",
	            intent.toUri(Intent.URI_INTENT_SCHEME), intent.getExtras()));
	    return super.startService(intent);
	}
	
	/**
	 * Attempts to launch an activity, logging an error on failure (typically
	 * caused by an ActivityNotFoundException).
	 * 
	 * @param intent The intent to launch.
	 * @return true if the activity was launched, false otherwise.
	 */
	public boolean launchActivity(Intent intent) {
	    // Only ActivityNotFoundException is turned into false; any other exception from
	    // startActivity propagates.
	    boolean launched;
        
        try {
        	startActivity(intent);
        	launched = true;
        } catch (ActivityNotFoundException ex) {
            SWATLog.e(LOG_TAG, "Unable to launch activity", ex);
        	launched = false;
        }
        
        return launched;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		SWATLog.i(LOG_TAG, "Configuration changed: " + newConfig);
		
		// Webviews do not refresh themselves correctly for configuration changes until API 16. 
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && webView != null) {
			webView.clearView();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
     * Trigger the host view to be shown on the UI thread.
     */
    public void revealWebviewContent() {
    	// webViewTransitionCover must be set before this is called, because the runnable
    	// dereferences it on the UI thread.
    	runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                webViewTransitionCover.revealView();
            }
        });
    }
    
	/**
	 * Waits in the background for the above-the-fold content to load and then notifies the CMS
	 * that the store has finished loading. Does nothing while a previous notification is pending.
	 */
	public void triggerStoreHandoffCompleted() {
	    // The delayed task holds the application context, not this activity.
	    final Context context = this.getApplicationContext();
	
	    // Makes the check and the submit atomic. Concurrent calls start at most one task, and
	    // calls made while one is pending are dropped, not queued.
	    synchronized(cmsPageReadyMonitor) {
	        if ((cmsPageReadyFuture == null) || cmsPageReadyFuture.isDone()) {
	            this.cmsPageReadyFuture = threadPool.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
			                    SWATLog.i(LOG_TAG, "Store handoff completed, now waiting " + 
			                            WAIT_FOR_ATF_TIME + " ms for ATF to load before " + 
			                                    "triggering onStoreFinishedLoading()");
			                    // Waits 13500 ms, which is 13.5 s. An interrupt cuts the wait
			                    // short, but onStoreFinishedLoading is still triggered.
			                    Thread.sleep(WAIT_FOR_ATF_TIME);
			                } catch (InterruptedException e) {
			                    // Woke up prematurely.
			                }
                        SWATLog.i(LOG_TAG, "Triggering CMS onStoreFinishedLoading()");
                        CMSLifecycleManagers.getInstance(context).onStoreFinishedLoading();
                    }
	            });
	        }
	    }
	}
	
	/**
	 * Only TargetNotFoundException and MalformedOpenIntentException are mapped to DEFAULT; other
	 * exceptions propagate to onCreate.
	 */
	private IntentTarget getTargetFromIntent(Intent intent){
	    IntentTarget targetDestination;
	    
	    try {
	        targetDestination = IntentTargetTranslator.translateTargetFromIntent(intent);
        } catch (TargetNotFoundException e) {
            exceptionHandler.handleCheckedException(e, "Target specified in open" +
                    " intent is unrecognized, using default");
            targetDestination = IntentTarget.DEFAULT;
        } catch (MalformedOpenIntentException e) {
            exceptionHandler.handleCheckedException(e, "Target was malformed using default");
            targetDestination = IntentTarget.DEFAULT;
        }
        
	    return targetDestination;
	}
	
	/**
	 * Override this method if a BTF activity is using a Baseline Webview component.
	 */
	public void setupBTFComponents() {
	    // Subclass specific functionality held here.
	}
	
	/**
	 * All pendingDialogs access is synchronized on this activity, the same monitor that onStop
	 * holds while cancelling.
	 */
	public synchronized void addPendingDialog(AmazonAlertDialog dialog) {
	    this.pendingDialogs.add(dialog);
	}

	public synchronized void removePendingDialogs() {
	    this.pendingDialogs.clear();
	}
	
	public synchronized void removePendingDialog(AmazonAlertDialog dialog) {
	    this.pendingDialogs.remove(dialog);
	}
	
    /* Routes the activity result to the component registered for the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SWATLog.i(LOG_TAG, String.format("onActivityResult; requestCode:%d, resultCode:%d, data:%s", requestCode, resultCode, data));
        // A result whose code has no registered component is logged as an error and not delivered.
        BaseWebAppComponent component = getTargetToHandleResult(requestCode);
        if (component != null) {
            component.handleResult(resultCode, data);
        }
        else {
            SWATLog.e(LOG_TAG, "Couldn't handle onActivityResult, component was null for requestCode:" + requestCode);
        }
    }

    public abstract String getMetricsDomain();
}
