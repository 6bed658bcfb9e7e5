/*
 * Stand-in for the device's policy service (com.amazon.policy), which cannot be had here: the
 * policies are kept in memory and empty by default, so the store is allowed; a run or test sets an
 * attribute through AmazonPolicyManager.setAttribute.
 */
package com.amazon.policy;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Policy {
    /** The device admin's message about a policy. */
    public static final String ACTION_DEVICE_ADMIN_MESSAGE = "com.amazon.policy.action.DEVICE_ADMIN_MESSAGE";

    private final String name;
    private final Map<String, PolicyAttribute> attributes = new HashMap<String, PolicyAttribute>();

    Policy(String name) {
        this.name = name;
    }

    synchronized void setAttribute(String attribute, PolicyAttribute value) {
        attributes.put(attribute, value);
    }

    public synchronized PolicyAttribute getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public Intent getIntentForDeviceAdmin(String attribute, String[] values) {
        return adminIntent(attribute).putExtra("values", values);
    }

    public Intent getIntentForDeviceAdmin(String attribute, boolean value) {
        return adminIntent(attribute).putExtra("value", value);
    }

    private Intent adminIntent(String attribute) {
        return new Intent(ACTION_DEVICE_ADMIN_MESSAGE).putExtra("policy", name).putExtra("attribute", attribute);
    }
}
