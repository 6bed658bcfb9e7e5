/*
 * Stand-in for the device's settings service (com.amazon.dcp.settings), which cannot be had here:
 * each setting answers its given default.
 */
package com.amazon.dcp.settings;

public enum SettingsNamespace { DeviceGlobal, AppLocal }
