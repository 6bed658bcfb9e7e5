/*
 * Relays every received broadcast, whatever its action, to the webview warmer service as a
 * clear-cache request for the fixed intent target.
 */
package com.amazon.webapp.deviceevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webviewwarmer.PrefetchTrigger;
import com.amazon.webviewwarmer.WebviewWarmerIntent;

/**
 * Cache clear events receiver -> Receives intents to be relayed to webviews to 
 * clear their caches
 */
public class CacheClearEventReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "SWAT-CacheClearEvntRcvr";

    @Override
    public void onReceive(Context context, Intent intent) {
        SWATLog.i(LOG_TAG,
                "Received the following intent ->" + intent.toString());
        // The received intent is used only for logging and contributes nothing to the request.
        WebviewWarmerIntent cacheClearIntent = WebviewWarmerIntent.createIntent(IntentTarget.KINDLE_STORE, 
                PrefetchTrigger.CLEAR_CACHE);
        // If the factory returns null, no service is started and nothing else happens.
        if (cacheClearIntent != null){
            SWATLog.d(LOG_TAG, "Firing intent to clear webview caches:" + cacheClearIntent.toUri(Intent.URI_INTENT_SCHEME));
            context.startService(cacheClearIntent);
        }        
    }

}
