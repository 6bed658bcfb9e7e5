/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

public class DeviceDataKeys {
    public static final String KEY_DEVICE_TYPE = "DeviceType";

    public static String getDeviceTypeKeyForPackage(String packageName) {
        return KEY_DEVICE_TYPE + "." + packageName;
    }
}
