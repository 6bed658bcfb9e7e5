/*
 * Stand-in for the device's settings service (com.amazon.dcp.settings), which cannot be had here:
 * each setting answers its given default.
 */
package com.amazon.dcp.settings;

import android.content.Context;

public class SettingsCache {
    private static Context context;

    public static void setContext(Context context) {
        SettingsCache.context = context;
    }
}
