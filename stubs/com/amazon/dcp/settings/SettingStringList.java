/*
 * Stand-in for the device's settings service (com.amazon.dcp.settings), which cannot be had here:
 * each setting answers its given default.
 */
package com.amazon.dcp.settings;

import java.util.List;

public class SettingStringList {
    private final SettingsNamespace namespace;
    private final String key;
    private final List<String> defaultValue;

    public SettingStringList(SettingsNamespace namespace, String key, List<String> defaultValue) {
        this.namespace = namespace;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public List<String> getValue() {
        return defaultValue;
    }
}
