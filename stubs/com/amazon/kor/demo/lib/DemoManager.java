/*
 * Stand-in for the device's demo mode service (com.amazon.kor.demo.lib), which cannot be had here:
 * the device is not in demo mode.
 */
package com.amazon.kor.demo.lib;

import android.content.Context;

public class DemoManager {
    public DemoManager(Context context) {
    }

    public boolean isDemo() {
        return false;
    }
}
