/*
 * Resolves the current Platform's constants object once, when this class is first initialized, and
 * stores each of its String values in a public static final field of the same name. These fields
 * are set by method calls, so they are not compile-time constants. The compiler does not inline
 * them, and callers see the value chosen at run time. Platforms makes the choice: on API 16 and
 * later, or when no custom platform class loads, the values come from
 * DefaultPlatformGlobalControlSettingsProviderConstants.
 */
package com.amazon.kindlestore.compatibility;

/**
 * Exposes the global control settings constants of the current platform.
 */
public class GlobalControlSettingsProviderConstants {

    /**
     * Must stay declared above every field that reads it, because static initializers run in
     * textual order and Java rejects a forward reference to it by simple name. If Platforms throws
     * while creating a custom platform, the first access to this class fails, and the class stays
     * unusable for the rest of the process.
     */
    private static final PlatformGlobalControlSettingsProviderConstants CONSTANTS
        = Platforms.getCurrentPlatform().getGlobalControlSettingsProviderConstants();

    /**
     * The private constructor keeps this class static-only.
     */
    private GlobalControlSettingsProviderConstants() {}

    /**
     * Each field calls its matching interface method exactly once, in declaration order, during
     * class initialization. Later reads return the stored value even if the platform object would
     * answer differently.
     */
    @Deprecated
    public static final String AUTHENTICATE_PARENTAL_CONTROL_INTENT
        = CONSTANTS.AUTHENTICATE_PARENTAL_CONTROL_INTENT();

    public static final String CHECK_ACCESS_INTENT
        = CONSTANTS.CHECK_ACCESS_INTENT();

    @Deprecated
    public static final String PROTECT_DEREGISTRATION
        = CONSTANTS.PROTECT_DEREGISTRATION();

    public static final String FORCE_DEVICEPASSWORD
        = CONSTANTS.FORCE_DEVICEPASSWORD();

    public static final String PROTECT_SETTINGS
        = CONSTANTS.PROTECT_SETTINGS();

    @Deprecated
    public static final String PROTECT_ARCHIVEDITEMS
        = CONSTANTS.PROTECT_ARCHIVEDITEMS();

    public static final String PROTECT_KINDLESTORE
        = CONSTANTS.PROTECT_KINDLESTORE();

    @Deprecated
    public static final String PROTECT_ALLOW_INSTALLATION_OF_THIRD_PARTY_APPS
        = CONSTANTS.PROTECT_ALLOW_INSTALLATION_OF_THIRD_PARTY_APPS();

    @Deprecated
    public static final String PROTECT_FACTORY_RESET
        = CONSTANTS.PROTECT_FACTORY_RESET();

    public static final String PROTECT_SOCIAL_NETWORKING
        = CONSTANTS.PROTECT_SOCIAL_NETWORKING();

    /**
     * This field comes from the platform, while GlobalControlSettingsProvider.PACKAGE_NAME is a
     * literal, so the two can differ.
     */
    public static final String PACKAGE_NAME
        = CONSTANTS.PACKAGE_NAME();

    @Deprecated
    public static final String WIFI_STATE_CHANGED
        = CONSTANTS.WIFI_STATE_CHANGED();

    @Deprecated
    public static final String PARENTAL_STATE_CHANGED
        = CONSTANTS.PARENTAL_STATE_CHANGED();

    @Deprecated
    public static final String PARENTAL_STATE
        = CONSTANTS.PARENTAL_STATE();

    /**
     * Each value is stored as returned, with no null check, so a platform that returns null leaves
     * the field null.
     */
    public static final String KEY_MAX_PASSWORD_ATTEMPTS_FOR_WIPE
        = CONSTANTS.KEY_MAX_PASSWORD_ATTEMPTS_FOR_WIPE();

    public static final String KEY_MAX_PASSWORD_ATTEMPTS_FOR_PROMPT
        = CONSTANTS.KEY_MAX_PASSWORD_ATTEMPTS_FOR_PROMPT();

    public static final String PERMISSION_NAME
        = CONSTANTS.PERMISSION_NAME();

    public static final String PERMISSION_VALUE
        = CONSTANTS.PERMISSION_VALUE();

    public static final String PERMISSION_LIBRARY_NAME
        = CONSTANTS.PERMISSION_LIBRARY_NAME();

    @Deprecated
    public static final String PARENTAL_CONTROLS_SETTINGS_CHANGED
        = CONSTANTS.PARENTAL_CONTROLS_SETTINGS_CHANGED();

    public static final String PARENTAL_CONTROLS_ENABLED
        = CONSTANTS.PARENTAL_CONTROLS_ENABLED();

    public static final String PROTECT_WIFI
        = CONSTANTS.PROTECT_WIFI();

    public static final String PROTECT_LBS
        = CONSTANTS.PROTECT_LBS();

    public static final String PROTECT_WAN
        = CONSTANTS.PROTECT_WAN();

    public static final String PROTECT_BROWSER
        = CONSTANTS.PROTECT_BROWSER();

    public static final String PROTECT_PURCHASE
        = CONSTANTS.PROTECT_PURCHASE();

    public static final String PROTECT_VIDEO_PLAYBACK
        = CONSTANTS.PROTECT_VIDEO_PLAYBACK();

    public static final String PROTECT_CONTENT_LIBRARIES
        = CONSTANTS.PROTECT_CONTENT_LIBRARIES();

    @Deprecated
    public static final String PROTECT_SAFE_MODE
        = CONSTANTS.PROTECT_SAFE_MODE();

    public static final String CONTENT_TYPE_BOOKS
        = CONSTANTS.CONTENT_TYPE_BOOKS();

    public static final String CONTENT_TYPE_NEWSTAND
        = CONSTANTS.CONTENT_TYPE_NEWSTAND();

    public static final String CONTENT_TYPE_MUSIC
        = CONSTANTS.CONTENT_TYPE_MUSIC();

    public static final String CONTENT_TYPE_VIDEO
        = CONSTANTS.CONTENT_TYPE_VIDEO();

    public static final String CONTENT_TYPE_DOCS
        = CONSTANTS.CONTENT_TYPE_DOCS();

    public static final String CONTENT_TYPE_APPS
        = CONSTANTS.CONTENT_TYPE_APPS();

    public static final String CONTENT_TYPE_GAMES
        = CONSTANTS.CONTENT_TYPE_GAMES();

    public static final String CONTENT_TYPE_GALLERY
        = CONSTANTS.CONTENT_TYPE_GALLERY();

    public static final String CONTENT_TYPE_MESSAGING
        = CONSTANTS.CONTENT_TYPE_MESSAGING();

    @Deprecated
    public static final String CONTENT_TYPE_ARCHIVE
        = CONSTANTS.CONTENT_TYPE_ARCHIVE();

    @Deprecated
    public static final String CONTENT_TYPE_ONLINE
        = CONSTANTS.CONTENT_TYPE_ONLINE();

    /**
     * A method added to the platform interface is not reachable through this class until a field
     * like these is added for it.
     */
    @Deprecated
    public static final String DEVICE_POLICY_ID
        = CONSTANTS.DEVICE_POLICY_ID();
}
