package com.amazon.webapp.deviceevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webviewwarmer.AndroidWebViewWarmerTimestamps;
import com.amazon.webviewwarmer.PrefetchTrigger;
import com.amazon.webviewwarmer.WebViewWarmerAdvisor;
import com.amazon.webviewwarmer.WebViewWarmerTimestamps;
import com.amazon.webviewwarmer.WebviewWarmerIntent;

/**
 * ConnectivityChangeReceiver -> Receives intents indicating a change in 
 * network connectivity and broadcasts a network status changed intent while the app is in the foreground.
 * Also, when the connectivity comes back on, the webview content may need to be refreshed.
 * The WebViewWarmerAdvisor is responsible for that call.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "SWAT-ConnChange";

    /**
     * Each receiver instance keeps its own timestamps object and an advisor built over it.
     */
    private final WebViewWarmerTimestamps timestamps = new AndroidWebViewWarmerTimestamps();
    private final WebViewWarmerAdvisor advisor = new WebViewWarmerAdvisor(timestamps);   


    @Override
    public void onReceive(final Context context, final Intent intent) {
        SWATLog.d(
                LOG_TAG,
                String.format("Handling the following broadcast=>%s, extras=>%s",
                        intent, intent.getExtras()));
        SWATLog.v(LOG_TAG, "Received a connectivity change broadcast. Checking to see if we need to fire proxy intents.");
        // A Handler created without a Looper binds to the calling thread's Looper, so both delayed
        // runnables run on the thread that runs onReceive.
        Handler handler = new Handler();

        // Post a local network status changed intent while the app is in the foreground
        if (SWATApplication.isForeground()) {
            SWATLog.i(LOG_TAG, "App is in foreground. Firing a network status changed action intent");
            // The local broadcast reaches only receivers registered with LocalBroadcastManager in
            // this process. At 100 ms it fires before the 300 ms warm request.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(NetworkStatusChangeReceiver.NETWORK_STATUS_CHANGED);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }catch (Exception e) {
                        SWATLog.e(LOG_TAG, "Failed to fire intent for networkstatuschanged.");
                    }
                }
            }, 100);// Sending intent after 100ms delay.
        }
      
        // check if we should refresh the webview; if so, fire the warm intent after a short delay.
        if (advisor.shouldRefresh(context, PrefetchTrigger.WIFI_ON)) {
            SWATLog.i(LOG_TAG, "Webview advisory is to refresh. Firing intent to refresh.");
            postDelayedRunnableForPrimingWebview(context, handler, 300);
        }    
    }
    
	/**
	 * The delay is in milliseconds. The runnable holds the context until it runs.
	 */
	private void postDelayedRunnableForPrimingWebview(final Context context,
            Handler handler, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {                    
                    // The warm intent is built when the runnable runs, not when it is posted.
                    Intent intent = WebviewWarmerIntent.createIntent(IntentTarget.KINDLE_STORE, 
                            PrefetchTrigger.WIFI_ON);
                    context.startService(intent);
                } catch (Exception e) {
                    SWATLog.e(LOG_TAG, "Failed to fire an intent to warm webview");
                }
            }
        }, delay);
	}
}
