/*
 * Declares one no-argument String method per global control settings key, so each platform can
 * supply its own values. GlobalControlSettingsProviderConstants calls every method once, while its
 * class initializes, and stores the results in static fields of the same names.
 * DefaultPlatformGlobalControlSettingsProviderConstants implements it for DefaultPlatform.
 */
package com.amazon.kindlestore.compatibility;

/**
 * Platform-specific values of the global control settings constants.
 */
interface PlatformGlobalControlSettingsProviderConstants {

    /**
     * Deprecated methods stay declared because GlobalControlSettingsProviderConstants still reads
     * each one. Removing one means removing its field there and its body in every implementing
     * class.
     */
    @Deprecated
    String AUTHENTICATE_PARENTAL_CONTROL_INTENT();

    String CHECK_ACCESS_INTENT();

    @Deprecated
    String PROTECT_DEREGISTRATION();

    String FORCE_DEVICEPASSWORD();

    String PROTECT_SETTINGS();

    @Deprecated
    String PROTECT_ARCHIVEDITEMS();

    String PROTECT_KINDLESTORE();

    @Deprecated
    String PROTECT_ALLOW_INSTALLATION_OF_THIRD_PARTY_APPS();

    @Deprecated
    String PROTECT_FACTORY_RESET();

    String PROTECT_SOCIAL_NETWORKING();

    String PACKAGE_NAME();

    @Deprecated
    String WIFI_STATE_CHANGED();

    @Deprecated
    String PARENTAL_STATE_CHANGED();

    @Deprecated
    String PARENTAL_STATE();

    /**
     * A method added here needs a body in every implementing class. It also needs a field in
     * GlobalControlSettingsProviderConstants before callers can reach its value.
     */
    String KEY_MAX_PASSWORD_ATTEMPTS_FOR_WIPE();

    String KEY_MAX_PASSWORD_ATTEMPTS_FOR_PROMPT();

    String PERMISSION_NAME();

    String PERMISSION_VALUE();

    String PERMISSION_LIBRARY_NAME();

    @Deprecated
    String PARENTAL_CONTROLS_SETTINGS_CHANGED();

    String PARENTAL_CONTROLS_ENABLED();

    String PROTECT_WIFI();

    String PROTECT_LBS();

    String PROTECT_WAN();

    String PROTECT_BROWSER();

    String PROTECT_PURCHASE();

    String PROTECT_VIDEO_PLAYBACK();

    String PROTECT_CONTENT_LIBRARIES();

    @Deprecated
    String PROTECT_SAFE_MODE();

    String CONTENT_TYPE_BOOKS();

    String CONTENT_TYPE_NEWSTAND();

    String CONTENT_TYPE_MUSIC();

    String CONTENT_TYPE_VIDEO();

    String CONTENT_TYPE_DOCS();

    String CONTENT_TYPE_APPS();

    String CONTENT_TYPE_GAMES();

    String CONTENT_TYPE_GALLERY();

    String CONTENT_TYPE_MESSAGING();

    @Deprecated
    String CONTENT_TYPE_ARCHIVE();

    @Deprecated
    String CONTENT_TYPE_ONLINE();

    @Deprecated
    String DEVICE_POLICY_ID();
}
