/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver of the sign-in service's broadcasts. */
public abstract class MAPBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        backwardsCompatibleOnReceive(context, intent);
    }

    protected abstract void backwardsCompatibleOnReceive(Context context, Intent intent);
}
