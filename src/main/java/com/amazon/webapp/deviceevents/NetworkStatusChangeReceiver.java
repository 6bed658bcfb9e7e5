package com.amazon.webapp.deviceevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.webapp.SWATLog;

/**
 * NetworkStatusChangeReceiver -> Receives intents indicating a change in
 * network status and sends the network status across the JS bridge to inform the JavaScript.
 */
public class NetworkStatusChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "SWAT-NetworkStatus";

    /**
     * ConnectivityChangeReceiver sends this action over LocalBroadcastManager, so the two strings
     * must match exactly.
     */
    public static final String NETWORK_STATUS_CHANGED = "com.amazon.webapp.deviceevents.NETWORK_STATUS_CHANGED";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        SWATLog.d(
        		LOG_TAG,
                String.format("Handling the following broadcast=>%s, extras=>%s",
                        intent, intent.getExtras()));
       
        String action = intent.getAction();
        SWATLog.d(LOG_TAG, 
                "Received a networkstatuschanged event for action : "+intent.getAction());
        
        //send NetworkStatusChangeHelper.sendNetworkStatusAcrossJSBridge for "networkstatuschanged" listener
        if (action.equalsIgnoreCase(NETWORK_STATUS_CHANGED)){
            NetworkStatusChangeHelper.sendNetworkStatusAcrossJSBridge(context);
        }
    }
}
