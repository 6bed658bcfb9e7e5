/*
 * Platforms falls back to this platform on API 16 and later, or when no custom platform class is
 * found.
 */
package com.amazon.kindlestore.compatibility;

import amazon.dialog.AmazonNoWifiDialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The default implementation of {@link Platform}.
 */
class DefaultPlatform implements Platform {

    /**
     * Returns a new object on each call. GlobalControlSettingsProviderConstants calls this once,
     * during its class initialization.
     */
    public PlatformGlobalControlSettingsProviderConstants getGlobalControlSettingsProviderConstants() {
        return new DefaultPlatformGlobalControlSettingsProviderConstants();
    }

    public AlertDialog newAmazonNoWifiDialog(final Context context) {
        return new AmazonNoWifiDialog(context);
    }
}
