package com.amazon.webapp;

import com.amazon.dcp.settings.SettingsCache;
import com.amazon.webapp.webview.SWATWebView;

public class SWATApplicationGen6
    extends SWATApplication
{
    private static String LOG_TAG = "SWAT-AppGen6";

    @Override
    public void onCreate() {
        // The base onCreate returns early in the render process, but the lines below still run
        // there.
        super.onCreate();
        SWATLog.i(LOG_TAG, "SWATApplicationGen6 initializing");

        SettingsCache.setContext(this);

        // Inject gen6 specific stuff that needs to be made available by default
        SWATWebView.addExternalJSInterface(HeaderBarComponent.class);

    }
}
