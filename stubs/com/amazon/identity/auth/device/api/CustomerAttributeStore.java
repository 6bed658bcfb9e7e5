/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public class CustomerAttributeStore {
    private static final CustomerAttributeStore INSTANCE = new CustomerAttributeStore();

    public static CustomerAttributeStore getInstance(Context context) {
        return INSTANCE;
    }

    /** Answers the attribute of the registered account; another or no account is an error. */
    public MAPFuture<Bundle> getAttribute(String accountId, String key, Callback callback) {
        if (accountId == null || !accountId.equals(AccountStore.getAccount())) {
            return MAPFuture.answer(callback, null, MAPFuture.error(1, "No such account: " + accountId));
        }
        String value = AccountStore.getAttribute(key);
        if (value == null) {
            return MAPFuture.answer(callback, null, MAPFuture.error(2, "No attribute " + key));
        }
        Bundle result = new Bundle();
        result.putString("value_key", value);
        return MAPFuture.answer(callback, result, null);
    }

    public static String getValueOrAttributeDefault(Bundle result) {
        return result == null ? null : result.getString("value_key");
    }
}
