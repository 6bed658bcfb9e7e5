/*
 * Answers every PlatformGlobalControlSettingsProviderConstants method with a fixed literal and
 * keeps no state, so every instance gives the same answers on every call. DefaultPlatform creates
 * one each time its getGlobalControlSettingsProviderConstants is called.
 * GlobalControlSettingsProviderConstants reads each method once, while its class initializes, so a
 * changed return value here only shows in a newly started process.
 */
package com.amazon.kindlestore.compatibility;

/**
 * Provides {@link PlatformGlobalControlSettingsProviderConstants} for
 * {@link DefaultPlatform}; every value is an empty string.
 */
class DefaultPlatformGlobalControlSettingsProviderConstants implements PlatformGlobalControlSettingsProviderConstants {

    /**
     * DefaultPlatform calls this public no-argument constructor. The class has no fields, so it
     * sets nothing.
     */
    public DefaultPlatformGlobalControlSettingsProviderConstants() {}

    /**
     * Deprecated methods keep their bodies because the interface still declares them and
     * GlobalControlSettingsProviderConstants still reads each into a deprecated field.
     */
    @Deprecated
    public String AUTHENTICATE_PARENTAL_CONTROL_INTENT() {
        return "";
    }

    public String CHECK_ACCESS_INTENT() {
        return "";
    }

    @Deprecated
    public String PROTECT_DEREGISTRATION() {
        return "";
    }

    public String FORCE_DEVICEPASSWORD() {
        return "";
    }

    public String PROTECT_SETTINGS() {
        return "";
    }

    @Deprecated
    public String PROTECT_ARCHIVEDITEMS() {
        return "";
    }

    public String PROTECT_KINDLESTORE() {
        return "";
    }

    @Deprecated
    public String PROTECT_ALLOW_INSTALLATION_OF_THIRD_PARTY_APPS() {
        return "";
    }

    @Deprecated
    public String PROTECT_FACTORY_RESET() {
        return "";
    }

    public String PROTECT_SOCIAL_NETWORKING() {
        return "";
    }

    /**
     * These values are not linked to the same-named literal fields in
     * GlobalControlSettingsProvider, so a change in one class does not reach the other.
     */
    public String PACKAGE_NAME() {
        return "";
    }

    @Deprecated
    public String WIFI_STATE_CHANGED() {
        return "";
    }

    @Deprecated
    public String PARENTAL_STATE_CHANGED() {
        return "";
    }

    @Deprecated
    public String PARENTAL_STATE() {
        return "";
    }

    public String KEY_MAX_PASSWORD_ATTEMPTS_FOR_WIPE() {
        return "";
    }

    public String KEY_MAX_PASSWORD_ATTEMPTS_FOR_PROMPT() {
        return "";
    }

    public String PERMISSION_NAME() {
        return "";
    }

    public String PERMISSION_VALUE() {
        return "";
    }

    public String PERMISSION_LIBRARY_NAME() {
        return "";
    }

    @Deprecated
    public String PARENTAL_CONTROLS_SETTINGS_CHANGED() {
        return "";
    }

    public String PARENTAL_CONTROLS_ENABLED() {
        return "";
    }

    public String PROTECT_WIFI() {
        return "";
    }

    public String PROTECT_LBS() {
        return "";
    }

    public String PROTECT_WAN() {
        return "";
    }

    public String PROTECT_BROWSER() {
        return "";
    }

    public String PROTECT_PURCHASE() {
        return "";
    }

    public String PROTECT_VIDEO_PLAYBACK() {
        return "";
    }

    public String PROTECT_CONTENT_LIBRARIES() {
        return "";
    }

    @Deprecated
    public String PROTECT_SAFE_MODE() {
        return "";
    }

    /**
     * The CONTENT_TYPE_ methods are read the same way as the rest: once each, into the field of
     * the same name in GlobalControlSettingsProviderConstants.
     */
    public String CONTENT_TYPE_BOOKS() {
        return "";
    }

    public String CONTENT_TYPE_NEWSTAND() {
        return "";
    }

    public String CONTENT_TYPE_MUSIC() {
        return "";
    }

    public String CONTENT_TYPE_VIDEO() {
        return "";
    }

    public String CONTENT_TYPE_DOCS() {
        return "";
    }

    public String CONTENT_TYPE_APPS() {
        return "";
    }

    public String CONTENT_TYPE_GAMES() {
        return "";
    }

    public String CONTENT_TYPE_GALLERY() {
        return "";
    }

    public String CONTENT_TYPE_MESSAGING() {
        return "";
    }

    @Deprecated
    public String CONTENT_TYPE_ARCHIVE() {
        return "";
    }

    @Deprecated
    public String CONTENT_TYPE_ONLINE() {
        return "";
    }

    /**
     * Any method later added to PlatformGlobalControlSettingsProviderConstants needs a body here
     * too, or this class stops compiling.
     */
    @Deprecated
    public String DEVICE_POLICY_ID() {
        return "";
    }
}
