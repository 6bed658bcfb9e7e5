/*
 * Reads the running package's versionName from the package manager, logging and returning null if
 * the package manager cannot find the package's own name.
 */
package com.amazon.webapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.webapp.SWATLog;

/**
 * Resolves the version of the running package.
 */
public class VersionResolver {
    private static final String LOG_TAG = "SWAT-VersionResolver";

    /**
     * @return the versionName of the context's package, or null if it cannot be read
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SWATLog.e(LOG_TAG, "Package not found: " + context.getPackageName(), e);
            return null;
        }
    }
}
