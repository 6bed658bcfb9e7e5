package com.amazon.webapp.permissions;

import android.content.Context;
import android.content.Intent;
import android.provider.GlobalControlSettingsProvider;

import com.amazon.webapp.SWATLog;

import java.util.HashSet;
import java.util.Set;

/**
 * ParentalControlsDAO reads the PIN permissions from the GlobalControlSettingsProvider
 * for the content that will be displayed in the webapp.
 *
 */
public class ParentalControlsDAO {
    private static final String LOG_TAG = "SWAT-PCDAO";

    private final GlobalControlSettingsProvider settingsProvider;
    private final Context context;
    /**
     * Static, so names added by any instance last for the whole process and are seen by every
     * instance. The set only grows, and duplicate names collapse.
     */
    private static final Set<String> PERMISSIONS_LIST = new HashSet<String>();

    /**
     * Adds the given permissions to the shared list of supported permissions.
     * 
     * @param context
     * @param permissionList permissions to support, may be null
     */
    public ParentalControlsDAO(final Context context, final String[] permissionList) {
        this.context = context;
        this.settingsProvider = new GlobalControlSettingsProvider(context);
        if (permissionList != null) {
            for (final String permission : permissionList) {
                PERMISSIONS_LIST.add(permission);
            }
        }
    }

    /**
     * Adds nothing, but it still sees every name added earlier by other instances.
     */
    public ParentalControlsDAO(final Context context) {
        this(context, null);
    }

    /**
     * Returns a set of permissions names
     *
     * @return set of permission names
     */
    public Set<String> getPermissionList() {
        // Returns the shared static set itself, not a copy. Changes made through it affect every
        // instance.
        return PERMISSIONS_LIST;
    }

    /**
     * Validates that the permission requested is supported by pin.
     *
     * @param permissionName
     * @return true if it's supported and false if not.
     */
    public boolean validatePermission(final String permissionName) {
        SWATLog.d(LOG_TAG, "Permissions list: " + PERMISSIONS_LIST.toString());
        return PERMISSIONS_LIST.contains(permissionName);
    }

    /**
     * Checks if a permission is protected.
     *
     * @param permissionName the name of the permission
     * @return true if the permission is protected, false otherwise
     */
    public boolean permissionIsRestricted(final String permissionName) {
        // Both values are read from the provider on every call. Nothing is cached.
        final boolean pinState = this.settingsProvider.isPINOn();
        final boolean permissionState = this.settingsProvider.getPermissionValue(permissionName);
        SWATLog.i(LOG_TAG, String.format("isPinON:%s, permissionvalue(%s)=%s", pinState,
                permissionName, permissionState));
        // A permission is restricted only when the PIN is on and its value is true. With the PIN
        // off, everything is open.
        return pinState && permissionState;
    }

    /**
     * Checks if a Content Library is restricted or not. Default value is permitted
     * 
     * @param libraryCategory
     * @return true if library is restricted.
     */
    public boolean libraryIsRestricted(final String libraryCategory) {
        boolean librarystate = false;
        // With the PIN off, every library is permitted whatever its stored value is.
        if (settingsProvider.isPINOn()) {
            /*
             * A library is restricted when its permission value is false. This is the opposite of the
             * permissions, which are restricted when their value is true.
             */
            librarystate = !settingsProvider.getPermissionValue(libraryCategory);
        }
        SWATLog.d(LOG_TAG, String.format("The follow library: %s has restriction set to: %s ", libraryCategory,
                librarystate));
        return librarystate;
    }

    /**
     * Returns the intent to prompt the user for a password for a given permission
     *
     * @param permissionName the name of the permission to prompt for
     * @return an intent to prompt for a password
     */
    public Intent getPermissionPromptIntent(final String permissionName) {
        final Intent promptIntent = new Intent("com.lab126.settings.AUTHENTICATE_ACCESS");
        promptIntent.putExtra("com.lab126.settings.PERMISSION_NAME", permissionName);
        // setPackage makes the intent resolve only within the parental controls package.
        promptIntent.setPackage("com.lab126.parentalcontrols");
        return promptIntent;
    }

    /**
     * Returns the intent to prompt the user for a password for a given Content Library
     *
     * @param libraryCategory Library name to prompt for
     * @return an intent to prompt for a password
     */
    public Intent getPermissionPromptIntentForContentLibrary(final String libraryCategory) {
        // Libraries use the CHECK_ACCESS action, while single permissions use AUTHENTICATE_ACCESS.
        final Intent promptIntent = new Intent("com.lab126.settings.CHECK_ACCESS");
        // Content libraries are all under another parental controls category
        promptIntent.putExtra("com.lab126.settings.PERMISSION_NAME", "protect.settings.content_libraries");
        // The specific library travels in this extra. PERMISSION_NAME always holds the shared
        // category.
        promptIntent.putExtra("com.lab126.settings.PERMISSION_LIBRARY_NAME", libraryCategory);
        promptIntent.setPackage("com.lab126.parentalcontrols");
        return promptIntent;
    }
}
