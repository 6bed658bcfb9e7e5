/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

import java.util.HashMap;
import java.util.Map;

public class AccountStore {
    private static String account;
    private static final Map<String, String> attributes = new HashMap<String, String>();
    private static final Map<String, String> deviceData = new HashMap<String, String>();
    private static final Map<String, String> tokens = new HashMap<String, String>();

    /** Registers the device to the account with this directed id; null deregisters it. */
    public static synchronized void setAccount(String directedId) {
        account = directedId;
    }

    public static synchronized String getAccount() {
        return account;
    }

    public static synchronized void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public static synchronized String getAttribute(String key) {
        return attributes.get(key);
    }

    public static synchronized void putDeviceData(String key, String value) {
        deviceData.put(key, value);
    }

    public static synchronized String getDeviceData(String key) {
        return deviceData.get(key);
    }

    public static synchronized void putToken(String type, String value) {
        tokens.put(type, value);
    }

    public static synchronized String getToken(String type) {
        return tokens.get(type);
    }

    public static synchronized void removeToken(String type) {
        tokens.remove(type);
    }

    public static synchronized void removeTokenValue(String value) {
        tokens.values().remove(value);
    }
}
