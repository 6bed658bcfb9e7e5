package com.amazon.webapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.WebviewCacheManagementUtility;

/**
 * SWATCrashMitigator keeps a persistent dirty flag, together with the layer
 * (foreground or background) that set it. If the flag is still set on the next
 * start, a crash is assumed and the webview cache files are cleaned up.
 */
public class SWATCrashMitigator {

    private final Context context;
    private static final String PREFS_NAME = "MITIGATOR";
    private final SharedPreferences settings;
    private static final String DIRTY_KEY = "isDirty";
    private static final String LAYER_KEY = "layer";
    private static final String LAYER_BACKGROUND_VALUE = "background";
    private static final String LAYER_FOREGROUND_VALUE = "foreground";
    private static final String LAYER_EMPTY_VALUE = "";
    private static String LOG_TAG = "SWAT-CrashMit";

    private static final String METRIC_FOREGROUND_MITIGATION = "foregroundMitigation";
    private static final String METRIC_BACKGROUND_MITIGATION = "backgroundMitigation";

    public SWATCrashMitigator(Context context) {
        this.context = context;
        // Private preferences file "MITIGATOR". The flag survives a process crash, which is what
        // allows detection on the next start.
        this.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * If the dirty flag is set, records on which layer the crash happened,
     * cleans up the webview cache files and clears the flag. Otherwise only
     * records that no mitigation was needed.
     */
    public synchronized void mitigateWebCoreCrash() {

        // When settings is null, mitigation is skipped and no metrics are sent.
        if (this.settings != null) {
            boolean isDirty = settings.getBoolean(DIRTY_KEY, false);

            WebAppMetrics wa = WebAppMetrics.getInstance();

            if (isDirty) {
                SWATLog.i(LOG_TAG, "Mitigating potential webcore crash");
                // A missing layer reads as empty. Then neither counter is sent, but the cache is
                // still cleaned and the flag cleared.
                String layer = settings.getString(LAYER_KEY, LAYER_EMPTY_VALUE);

                // Track metrics for a crash on the FG layer
                if (LAYER_FOREGROUND_VALUE.equals(layer)) {
                    // Both counters are sent on every start, with 0 for the layer that did not
                    // crash, so each start reports both series.
                    wa.incrementMetricCounter(
                            Log.INFO,
                            LOG_TAG,
                            METRIC_FOREGROUND_MITIGATION,
                            1);
                    wa.incrementMetricCounter(
                            Log.INFO,
                            LOG_TAG,
                            METRIC_BACKGROUND_MITIGATION,
                            0);
                }

                // Track metrics for a crash on the BG layer
                else if (LAYER_BACKGROUND_VALUE.equals(layer)) {
                    wa.incrementMetricCounter(
                            Log.INFO,
                            LOG_TAG,
                            METRIC_FOREGROUND_MITIGATION,
                            0);
                    wa.incrementMetricCounter(
                            Log.INFO,
                            LOG_TAG,
                            METRIC_BACKGROUND_MITIGATION,
                            1);
                }

                // Cleanup comes before the flag is cleared. If cleanup throws, the flag stays set
                // and the next start tries again.
                WebviewCacheManagementUtility.cleanupFiles(this.context);

                setDirty(false);
            }
            else {
                SWATLog.d(LOG_TAG, "No crash mitigation necessary");
                wa.incrementMetricCounter(Log.INFO, LOG_TAG, METRIC_FOREGROUND_MITIGATION, 0);
                wa.incrementMetricCounter(Log.INFO, LOG_TAG, METRIC_BACKGROUND_MITIGATION, 0);
            }
        }
    }

    /**
     * Setting true records the layer from isForeground() at the time of the call. Setting false
     * resets the layer to empty.
     */
    public synchronized void setDirty(boolean value) {

        if (this.settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            // Mark the value at the key
            editor.putBoolean(DIRTY_KEY, value);

            // And mark which Layer is dirty
            if (value) {
                if (SWATApplication.isForeground()) {
                    editor.putString(LAYER_KEY, LAYER_FOREGROUND_VALUE);
                }
                else {
                    editor.putString(LAYER_KEY, LAYER_BACKGROUND_VALUE);
                }
            }
            else {
                editor.putString(LAYER_KEY, LAYER_EMPTY_VALUE);
            }

            // And save
            editor.apply();

            SWATLog.i(LOG_TAG, "Setting dirty flag to " + value);
        }
    }
}
