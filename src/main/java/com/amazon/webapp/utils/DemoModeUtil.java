package com.amazon.webapp.utils;

import android.content.Context;

import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.webapp.SWATLog;

import java.util.Map;

public class DemoModeUtil {
    private static final String LOG_TAG = "SWAT-Demo";
    private static DemoModeUtil instance = null;
    private final Context context;
    // URL parameter that marks a request from a demo device
    private static final String DEMO_MODE_URL_PARAM_KEY="demoMode";
    private static final String DEMO_MODE_URL_PARAM_VALUE="1";
    
    public DemoModeUtil(Context context) {
        this.context=context;
    }
    
    /**
     * The first caller's context is kept for the life of the process; later calls ignore their
     * argument.
     */
    public static synchronized DemoModeUtil getInstance(Context context){
        if (instance == null){
            instance = new DemoModeUtil(context);
        }
        return instance;
    }
    
    public boolean isDemoMode() {
        boolean isDemo = false;
        try {
            DemoManager demo = new DemoManager(context);
            isDemo = demo.isDemo();
            SWATLog.i(LOG_TAG, "isDemo: " + isDemo);
        } catch (NoClassDefFoundError e) {
            SWATLog.e(LOG_TAG, "Unable to instantiate DemoManager, assuming non demo", e);
        }
        return isDemo;
    }
    
    /**
     * Adds the demoMode URL parameter if this is a demo device.
     * 
     * @param urlParams the map of url parameters that will have the demoMode parameter
     *          added to it if this device is a demo device.
     */
    public void addUrlParameters(Map<String, String> urlParams) {
        // Demo state is checked again on every call. In demo mode urlParams must be mutable, and
        // any existing demoMode entry is overwritten with "1".
        if (isDemoMode()) {
            if (urlParams.containsKey(DEMO_MODE_URL_PARAM_KEY)) {
                SWATLog.w(LOG_TAG, String.format(
                        "Paramters already contains value '%s' for key '%s', overwriting with '%s'",
                        urlParams.get(DEMO_MODE_URL_PARAM_KEY), DEMO_MODE_URL_PARAM_KEY, DEMO_MODE_URL_PARAM_VALUE));
            }
            SWATLog.d(LOG_TAG, String.format(
                    "Demo mode ON, adding '%s' flag to URL params", DEMO_MODE_URL_PARAM_KEY));
            urlParams.put(DEMO_MODE_URL_PARAM_KEY, DEMO_MODE_URL_PARAM_VALUE);
        } else {
            SWATLog.d(LOG_TAG, String.format(
                    "Demo mode OFF, not adding '%s' flag to URL params", DEMO_MODE_URL_PARAM_KEY));
        }
    }
}
