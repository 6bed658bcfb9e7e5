package com.amazon.webapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.ui.dialog.NoNetworkDialog;

import java.util.HashMap;
import java.util.Map;

// Utility to manage network connectivity.
public class NetworkConnectivityUtility {

    private final static String LOG_TAG = "SWAT-NetworkConn";

    /**
     * Cross platform types of networks our app can be on. These correspond to but are decoupled from
     * actual Android enumerations of network types.
     */
    public enum NetworkType {
        /**
         * NONE means there is no active network. UNKNOWN means a network is active but its Android
         * type is not mapped.
         */
        WAN,
        WIFI,
        NONE,
        UNKNOWN;
    }

    /**
     * Android network types not listed here report UNKNOWN from getActiveNetworkType and never
     * match in isConnectedToType.
     */
    private static final Map<Integer, NetworkType> networkTypeMap = new HashMap<Integer, NetworkType>();
    static {
        networkTypeMap.put(ConnectivityManager.TYPE_MOBILE, NetworkType.WAN);
        networkTypeMap.put(ConnectivityManager.TYPE_MOBILE_DUN, NetworkType.WAN);
        networkTypeMap.put(ConnectivityManager.TYPE_MOBILE_HIPRI, NetworkType.WAN);
        networkTypeMap.put(ConnectivityManager.TYPE_MOBILE_MMS, NetworkType.WAN);
        networkTypeMap.put(ConnectivityManager.TYPE_MOBILE_SUPL, NetworkType.WAN);

        networkTypeMap.put(ConnectivityManager.TYPE_WIFI, NetworkType.WIFI);
    }

    /**
     * Get the active {@link NetworkInfo}.
     *
     * @return The active {@link NetworkInfo} if there is an active network; <code>null</code> else.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays null when the connectivity service is unavailable, which callers treat the same as
        // having no active network.
        NetworkInfo activeNetworkInfo = null;
        if (cManager != null) {
            activeNetworkInfo = cManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo;
    }

    /**
     * Get the low level network connectivity type.
     * Will only return 1 type. If multiple networks are up at once, probably
     * should use getActiveNetworkInfo() instead, and inspect.
     *
     * @return the type of network this device is on.
     *
     */
    public static NetworkType getActiveNetworkType(Context context) {

        NetworkType nType;

        // Connection state is not checked here, so a network that is still connecting already
        // reports its type. Only a missing active network gives NONE.
        NetworkInfo ni = getActiveNetworkInfo(context);
        if (ni != null) {
            final int type = ni.getType();
            if (networkTypeMap.containsKey(type)) {
                nType = networkTypeMap.get(type);
                SWATLog.d(LOG_TAG, 
                        String.format("Active network type %d mapped to %s", type, nType));
            } else {
                SWATLog.d(LOG_TAG, "NetworkMap does not contain android network type " 
                        + ni.getType());
                nType = NetworkType.UNKNOWN;
            }
        } else {
            SWATLog.d(LOG_TAG, "NetworkInfo null, appears that there is no active network");
            nType = NetworkType.NONE;
        }

        return nType;
    }

    /**
     * Is there an active network connection available (any type).
     *
     * @return true if we are connected to a network, false else.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        NetworkInfo activeNFO = getActiveNetworkInfo(context);
        String connectionTypeStatus = null;
        if (activeNFO == null) {
            connectionTypeStatus = "Active network info not found or is not connected.";
            SWATLog.i(LOG_TAG, connectionTypeStatus);
        }
        else if (!activeNFO.isConnected()) {
            // Debug builds log the full NetworkInfo; release builds log only the reason text.
            connectionTypeStatus = "Active network not connected : "
                    + (BuildConfig.DEBUG? activeNFO : activeNFO.getReason());
            SWATLog.i(LOG_TAG, connectionTypeStatus);
        }
        else {
            connectionTypeStatus = "Network is connected"
                    + (BuildConfig.DEBUG? ": " + activeNFO : "");
            SWATLog.i(LOG_TAG, connectionTypeStatus);
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Is the active network wifi?
     *
     * @return true if we are connected to a wifi network, false else
     */
    public static boolean isWifiConnected(Context context) {
        return isConnectedToType(context, NetworkType.WIFI);
    }

    /**
     * Is the active network a WAN network?
     *
     * @return true if we are connected to a WAN network, false else
     */
    public static boolean isWANConnected(Context context) {
        return isConnectedToType(context, NetworkType.WAN);
    }

    /**
     * Is the connected network of the given type
     */
    public static boolean isConnectedToType(Context context, NetworkType type) {
        boolean connected = false;

        NetworkInfo ni = getActiveNetworkInfo(context);
        // Unlike getActiveNetworkType, this requires the network to be connected. An unmapped type
        // gives null, which never equals the requested type.
        if (ni != null && ni.isConnected()) {
            int androidType = ni.getType();
            NetworkType activeType = networkTypeMap.get(androidType);
            if (type == activeType) {
                connected = true;
            }
        }

        return connected;
    }
    
    /**
     * Show the no-network dialog on the UI thread.
     */
    public static void openNetworkSettings(final Activity activity) {
        // The dialog is built and shown on the UI thread, and runOnUiThread runs it immediately
        // when already on that thread. Only the dialog is shown here.
        activity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    SWATLog.i(LOG_TAG, "Attempted to open store with no connectivity");
                    AlertDialog wifiDialog = NoNetworkDialog.buildNoNetworkDialog(activity);
                    wifiDialog.show();
                }
            }
        );
    }
}
