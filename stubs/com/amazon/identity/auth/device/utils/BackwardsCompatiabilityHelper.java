/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.utils;

import android.accounts.Account;
import android.content.Context;

public class BackwardsCompatiabilityHelper {
    public static Account getAccountWithDirectedId(Context context, String directedId) {
        return directedId == null ? null : new Account(directedId, "com.amazon.account");
    }
}
