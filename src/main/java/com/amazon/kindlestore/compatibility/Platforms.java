package com.amazon.kindlestore.compatibility;

import android.os.Build;

/**
 * Exposes non-SDK customizations specific to Amazon platforms.
 * 
 * The platform is chosen as follows:
 * <uL>
 *   <li> On ACOS-based platforms, {@link DefaultPlatform} is used.</li>
 *   <li> Otherwise, the {@value Platforms#CUSTOM_PLATFORM_CLASS_NAME} class is instantiated
 *   if it is on the classpath.</li>
 *   <li> If it isn't, {@link DefaultPlatform} is used.</li>
 * </uL>
 */
class Platforms {

    public static final String CUSTOM_PLATFORM_CLASS_NAME = "com.amazon.kindlestore.compatibility.CustomPlatform";

    /**
     * Set once at class load. If instantiation throws, the class fails to initialize and every
     * later use throws NoClassDefFoundError.
     */
    private static final Platform PLATFORM = instantiatePlatform();

    private static Platform instantiatePlatform() {
        if (isACOSBasedPlatform()) {
            return new DefaultPlatform();
        } else {
            final Class<?> platformClass;
            try {
                platformClass = Class.forName(CUSTOM_PLATFORM_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                return new DefaultPlatform();
            }
            try {
                // Needs an accessible no-arg constructor. A class that does not implement Platform
                // fails the cast with ClassCastException, which is rethrown unchanged.
                return (Platform) platformClass.newInstance();
            }
            catch (final RuntimeException runtimeException) {
                throw runtimeException;
            }
            catch (final Exception exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    private Platforms() {}

    public static Platform getCurrentPlatform() {
        return PLATFORM;
    }

    private static boolean isACOSBasedPlatform() {
        // API 16 or later counts as ACOS-based, so the custom class is looked up only on older
        // releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
