/*
 * Stand-in for the device's settings service (com.amazon.dcp.settings), which cannot be had here:
 * each setting answers its given default.
 */
package com.amazon.dcp.settings;

public class SettingBoolean {
    private final String key;
    private final boolean defaultValue;

    public SettingBoolean(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean getValue() {
        return defaultValue;
    }
}
