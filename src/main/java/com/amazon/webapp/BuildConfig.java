package com.amazon.webapp;

/**
 * Just a build config for the generic webapp
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
