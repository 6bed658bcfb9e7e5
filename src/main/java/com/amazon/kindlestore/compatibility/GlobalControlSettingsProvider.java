/*
 * Answers every policy query with true and exposes its keys as literal String fields, keeping no
 * state and never reading the Context it is given. Unlike the same-named fields of
 * GlobalControlSettingsProviderConstants, which come from the current platform when that class
 * initializes, these fields are compile-time constants. The Java compiler copies their values into
 * each class that references them, so a change here reaches those callers only after they are
 * recompiled.
 */
package com.amazon.kindlestore.compatibility;

import android.content.Context;

public class GlobalControlSettingsProvider {

    @Deprecated
    public static final String AUTHENTICATE_PARENTAL_CONTROL_INTENT = "";

    public static final String CHECK_ACCESS_INTENT = "";

    @Deprecated
    public static final String PROTECT_DEREGISTRATION = "";

    public static final String FORCE_DEVICEPASSWORD = "";

    public static final String PROTECT_SETTINGS = "";

    @Deprecated
    public static final String PROTECT_ARCHIVEDITEMS = "";

    public static final String PROTECT_KINDLESTORE = "";

    @Deprecated
    public static final String PROTECT_ALLOW_INSTALLATION_OF_THIRD_PARTY_APPS = "";

    @Deprecated
    public static final String PROTECT_FACTORY_RESET = "";

    public static final String PROTECT_SOCIAL_NETWORKING = "";

    public static final String PACKAGE_NAME = "";

    @Deprecated
    public static final String WIFI_STATE_CHANGED = "";

    @Deprecated
    public static final String PARENTAL_STATE_CHANGED = "";

    @Deprecated
    public static final String PARENTAL_STATE = "";

    /**
     * The context argument is accepted and dropped, so any Context, or null, gives an object that
     * behaves the same.
     */
    public GlobalControlSettingsProvider(Context context) {
    }

    /**
     * Returns true on every call, with no check of device state.
     */
    public boolean isDevicePolicyEnabled() {
        return true;
    }

    public static final String KEY_MAX_PASSWORD_ATTEMPTS_FOR_WIPE = "";
    public static final String KEY_MAX_PASSWORD_ATTEMPTS_FOR_PROMPT = "";
    
    public static final String PERMISSION_NAME = "";
    public static final String PERMISSION_VALUE = "";
    public static final String PERMISSION_LIBRARY_NAME = "";

    /**
     * Returns true for every key, including null or one that matches no field above, since the key
     * is never read.
     */
    public boolean getPermissionValue(String key)
    {
        return true;
    }

    @Deprecated
    public static final String PARENTAL_CONTROLS_SETTINGS_CHANGED = "";
    public static final String PARENTAL_CONTROLS_ENABLED = "";

    public static final String PROTECT_WIFI = "";

    public static final String PROTECT_LBS = "";

    public static final String PROTECT_WAN = "";

    public static final String PROTECT_BROWSER = "";

    public static final String PROTECT_PURCHASE = "";

    public static final String PROTECT_VIDEO_PLAYBACK = "";

    public static final String PROTECT_CONTENT_LIBRARIES = "";

    @Deprecated
    public static final String PROTECT_SAFE_MODE = "";

    public static final String CONTENT_TYPE_BOOKS = "";
    public static final String CONTENT_TYPE_NEWSTAND = "";
    public static final String CONTENT_TYPE_MUSIC = "";
    public static final String CONTENT_TYPE_VIDEO = "";
    public static final String CONTENT_TYPE_DOCS = "";
    public static final String CONTENT_TYPE_APPS = "";
    public static final String CONTENT_TYPE_GAMES = "";
    public static final String CONTENT_TYPE_GALLERY = "";
    public static final String CONTENT_TYPE_MESSAGING = "";

    @Deprecated
    public static final String CONTENT_TYPE_ARCHIVE = "";
    @Deprecated
    public static final String CONTENT_TYPE_ONLINE = "";
    @Deprecated
    public static final String DEVICE_POLICY_ID = "";

    /**
     * Gives the same fixed answer as the other queries, and no instance state affects it.
     */
    public boolean isPINOn() {
        return true;
    }
}
