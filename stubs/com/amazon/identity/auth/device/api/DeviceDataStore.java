/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class DeviceDataStore {
    private static final DeviceDataStore INSTANCE = new DeviceDataStore();

    public static DeviceDataStore getInstance(Context context) {
        return INSTANCE;
    }

    public String getValue(String key) throws DeviceDataStoreException {
        String value = AccountStore.getDeviceData(key);
        if (value == null) {
            throw new DeviceDataStoreException("No device data " + key);
        }
        return value;
    }
}
