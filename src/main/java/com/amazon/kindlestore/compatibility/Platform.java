package com.amazon.kindlestore.compatibility;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Gives access to abstractions that vary among Android-based Amazon platforms.
 *
 * This interface lives only inside this package (hence the lack of a "public" modifier).
 */
interface Platform {

    /**
     * Returns the PlatformGlobalControlSettingsProviderConstants implementation for this platform.
     */
    PlatformGlobalControlSettingsProviderConstants getGlobalControlSettingsProviderConstants();

    /**
     * Returns the AlertDialog for when there's no wifi.
     */
    AlertDialog newAmazonNoWifiDialog(final Context context);
}
