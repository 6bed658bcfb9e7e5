/*
 * Stand-in for the device's parental-control settings (android.provider.GlobalControlSettingsProvider),
 * which cannot be had here. It reads its values from android.provider.Settings.Secure: the PIN is
 * off unless a run sets "parental_controls_pin_on" to 1, and a permission is the value of its name.
 */
package android.provider;

import android.content.ContentResolver;
import android.content.Context;

public class GlobalControlSettingsProvider {
    public static final String PIN_ON = "parental_controls_pin_on";
    public static final String DEVICE_POLICY_ENABLED = "device_policy_enabled";

    private final ContentResolver resolver;

    public GlobalControlSettingsProvider(Context context) {
        resolver = context.getContentResolver();
    }

    public boolean isPINOn() {
        return Settings.Secure.getInt(resolver, PIN_ON, 0) == 1;
    }

    public boolean isDevicePolicyEnabled() {
        return Settings.Secure.getInt(resolver, DEVICE_POLICY_ENABLED, 0) == 1;
    }

    public boolean getPermissionValue(String permissionName) {
        return permissionName != null && Settings.Secure.getInt(resolver, permissionName, 0) == 1;
    }
}
