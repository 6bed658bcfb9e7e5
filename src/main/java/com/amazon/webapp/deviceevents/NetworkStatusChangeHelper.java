/*
 * Looks up the active network type and pushes it to the web content through the native host as an
 * onNetworkStatusChanged event. The event's JSON body has a single field, type, which holds that
 * type's string form.
 */
package com.amazon.webapp.deviceevents;

import android.content.Context;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.utils.NetworkConnectivityUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetworkStatusChangeHelper -> Sends network status change to js.
 */
public class NetworkStatusChangeHelper {
    private static final String LOG_TAG = "SWAT-NetwrkStatusHlpr";

    public static void sendNetworkStatusAcrossJSBridge(Context context){
        SWATLog.d(LOG_TAG, "Sending network status across JS bridge.");
        final NativeHost nativeHost = NativeHost.getInstance();
        final NetworkConnectivityUtility.NetworkType type = NetworkConnectivityUtility.getActiveNetworkType(context);
        JSONObject payloadJSON = new JSONObject();

        try {
            // The payload is a one-key object such as {"type":"<type name>"}, serialized to a
            // string for the bridge call. A JSONException skips the event and is only logged.
            payloadJSON.put("type", type.toString());
            nativeHost.triggerNativeEvent("onNetworkStatusChanged", payloadJSON.toString());
        } catch (JSONException jsonException) {
            SWATLog.e(LOG_TAG, "error creating network status change message", jsonException);
        }
    }
}
