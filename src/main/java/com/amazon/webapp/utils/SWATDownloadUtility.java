package com.amazon.webapp.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;

public class SWATDownloadUtility {

    private final static String LOG_TAG = "SWAT-DownloadUtil";

    /**
     * Every reason except NOT_WIFI_AND_OVER_LIMIT allows the download.
     */
    public enum CanDownloadReason {
        
        WIFI,
        UNDER_LIMIT,
        NOT_WIFI_AND_OVER_LIMIT,
        NO_LIMIT;
    }
    
    /**
     * Prefix for the canDownload metric keys.
     */
    private static final String METRIC_CAN_DOWNLOAD = "canDownload-";
    
    /**
     * 
     * @param size size in bytes to determine if within cellular download budget.
     * 
     * @param hardLimit hard limit in bytes for a single download on cellular network.
     * 
     * @param isWifi whether or not we are on wifi
     * 
     * If not on WiFi checks whether or not the size is within budget.
     * 
     */
    public static CanDownloadReason canDownload(final long size, final Long hardLimit, final boolean isWifi) {

        CanDownloadReason reason;
        // On wifi the size is never checked.
        if (isWifi) {
            SWATLog.d(LOG_TAG, "Can download because wifi is connected");
            reason = CanDownloadReason.WIFI;
        } else {
            // A null limit means DownloadManager sets no cap on mobile downloads.
            if (hardLimit == null) {
                reason = CanDownloadReason.NO_LIMIT;
                SWATLog.d(LOG_TAG, "Can download because there is no limit on WAN");
            } else if (size < hardLimit) {
                SWATLog.d(LOG_TAG,
                    String.format(
                        "Can download because size %d < hard limit %d",
                        size,
                        hardLimit
                    )
                );
                reason = CanDownloadReason.UNDER_LIMIT;
            } else {
                SWATLog.d(LOG_TAG,
                    String.format(
                        "Can't download because size %d >= hard limit %d and not on wifi",
                        size,
                        hardLimit
                    )
                );
                reason = CanDownloadReason.NOT_WIFI_AND_OVER_LIMIT;
            }
        }
        return reason;
    }
    
    /**
     * 
     * @param context Context
     * 
     * @param contentLength size in bytes to determine if within cellular download budget.
     * 
     * @return the reason the download is or is not allowed
     * 
     * Determine if we can download based on the current budget for mobile networks
     * set by DownloadManager.
     */
    public static CanDownloadReason canDownload(final Context context, final long contentLength) {
        
        // Wifi status comes from the active connected network. No network at all counts as not
        // wifi and goes through the limit check.
        Long hardLimitOnWan = DownloadManager.getMaxBytesOverMobile(context);
        final boolean isWifi = NetworkConnectivityUtility.isWifiConnected(context);

        final CanDownloadReason reason =
            SWATDownloadUtility.canDownload(contentLength, hardLimitOnWan, isWifi);
        // There is one counter per outcome, keyed by enum name, e.g. "canDownload-UNDER_LIMIT".
        // Renaming a constant renames its metric.
        WebAppMetrics.getInstance().incrementMetricCounter(
            Log.INFO,
            LOG_TAG,
            METRIC_CAN_DOWNLOAD + reason
        );
        return reason;
    }
}
