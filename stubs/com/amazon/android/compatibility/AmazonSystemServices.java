/*
 * Stand-in for the device's system services (com.amazon.android.compatibility), which cannot be had
 * here: each activity has a softkey bar.
 */
package com.amazon.android.compatibility;

import android.app.Activity;

import com.amazon.android.softkey.SoftkeyBarManager;

import java.util.WeakHashMap;

public class AmazonSystemServices {
    private static final WeakHashMap<Activity, SoftkeyBarManager> managers = new WeakHashMap<Activity, SoftkeyBarManager>();

    public static synchronized SoftkeyBarManager getSoftkeyBarManager(Activity activity) {
        SoftkeyBarManager manager = managers.get(activity);
        if (manager == null) {
            manager = new SoftkeyBarManager();
            managers.put(activity, manager);
        }
        return manager;
    }
}
