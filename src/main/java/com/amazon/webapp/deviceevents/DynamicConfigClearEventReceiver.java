/*
 * Clears the cached dynamic configuration held by its singleton whenever a broadcast reaches this
 * receiver.
 */
package com.amazon.webapp.deviceevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.dynconfig.DynamicConfig;

/* 
 * When it receives a clear event, the cached dynamic configuration is cleared.
 */
public class DynamicConfigClearEventReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "SWAT-DynConfigClear";

    @Override
    public void onReceive(Context context, Intent intent){
        SWATLog.d(
                LOG_TAG,
                String.format("Handling the following broadcast=>%s, extras=>%s",
                        intent, intent.getExtras()));
        // The action is never checked, so the receiver's registration alone decides which
        // broadcasts trigger the clear.
        DynamicConfig.getInstance(context).clearConfig();
     }
}
