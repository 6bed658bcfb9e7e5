/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {
    public MAPAccountManager(Context context) {
    }

    /** @return the directed id of the registered account, or null */
    public String getAccount() {
        return AccountStore.getAccount();
    }
}
