package com.amazon.kindlestore.compatibility;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Wraps access to widget classes that aren't part of the standard Android
 * widget library.
 */
public class AmazonWidgets {

    private AmazonWidgets() {}

    /**
     * Returns a new dialog on each call, built by the current platform.
     */
    public static AlertDialog newAmazonNoWifiDialog(final Context context) {
        return Platforms.getCurrentPlatform().newAmazonNoWifiDialog(context);
    }
}
