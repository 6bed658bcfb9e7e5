/*
 * Runs a caller-supplied action once after a delay, in seconds, taken from integer resources.
 * Debug builds always use the debug value; release builds use the Wi-Fi value on a connected Wi-Fi
 * network and the WAN value for mobile, for no connection, and for any other type. The delay is
 * chosen at the moment the timer starts, so a later network change does not alter an already
 * scheduled action. Each instance owns one single-threaded scheduler, so its actions run one at a
 * time.
 */
package com.amazon.webapp.webview;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WebViewTimeout {

    private static final String LOG_TAG = "SWAT-WebViewTimeout";
    private final ScheduledExecutorService timerPool;
    private final Context context;

    public WebViewTimeout(Context context) {
        // Single thread that runs the scheduled timeout actions
        this.timerPool = Executors.newScheduledThreadPool(1);
        this.context = context;
    }

    private int getTimeOutValue() {
        int networkType = getNetworkType();
        int timeoutValue;
        Resources res = context.getResources();
        if (BuildConfig.DEBUG) {
            timeoutValue = res.getInteger(R.integer.debug_build_timeout_value);
        } else {
            switch(networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    timeoutValue = res.getInteger(R.integer.wan_timeout_value);
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    timeoutValue = res.getInteger(R.integer.wifi_timeout_value);
                    break;
                default:
                    // No network or something else
                    timeoutValue = res.getInteger(R.integer.wan_timeout_value);
            }
        }
        return timeoutValue;
    }

    private int getNetworkType() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getActiveNetworkInfo();
        boolean networkUp = network != null && network.isConnected();

        // Returns -1 when there is no active or connected network, which getTimeOutValue sends to
        // the default case.
        return (networkUp) ? network.getType() : -1;
    }

    public void startWebappTimerWithGivenAction(Runnable action) {
        long delayTime = getTimeOutValue();
        SWATLog.d(LOG_TAG,
                String.format("The following timeout => %d has been set", delayTime));
        // Resource values are treated as seconds; a wan value of 30 delays the action by thirty
        // seconds.
        timerPool.schedule(action, delayTime, TimeUnit.SECONDS);
    }
}
