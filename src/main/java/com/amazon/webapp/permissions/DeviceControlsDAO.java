package com.amazon.webapp.permissions;

import android.content.Context;
import android.provider.GlobalControlSettingsProvider;

import com.amazon.webapp.SWATLog;

/**
 * Reads device control permission values from the GlobalControlSettingsProvider.
 *
 */
public class DeviceControlsDAO {

    private static final String LOG_TAG = "SWAT-DeviceControlsDAO";

    private final GlobalControlSettingsProvider controlledSettingsProvider;

    public DeviceControlsDAO(final Context context) {
        controlledSettingsProvider = new GlobalControlSettingsProvider(context);
    }

    /**
     * Returns the permission value, or false when no device policy is enabled.
     * @param permissionName name of the permission
     */
    public boolean getPermissionValue(final String permissionName) {
        boolean permissionState;
        // With no enabled device policy, every permission reads false whatever the provider
        // stores. Callers cannot tell "off" apart from "no policy".
        if (controlledSettingsProvider.isDevicePolicyEnabled()) {
            permissionState = controlledSettingsProvider.getPermissionValue(permissionName);
        } else {
            permissionState = false;
            // The provider is not asked for the value in this case.
            SWATLog.d(LOG_TAG, "No policy found returning false for permission off");
        }
        return permissionState;
    }
}
