/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

public class TokenManagement {
    public TokenManagement(Context context) {
    }

    /** Answers the token of the registered account from AccountStore. */
    public MAPFuture<Bundle> getToken(String accountId, String tokenType, Bundle options, Callback callback) {
        if (accountId == null || !accountId.equals(AccountStore.getAccount())) {
            return MAPFuture.answer(callback, null, MAPFuture.error(1, "No such account: " + accountId));
        }
        String token = AccountStore.getToken(tokenType);
        if (token == null) {
            return MAPFuture.answer(callback, null, MAPFuture.error(2, "No token " + tokenType));
        }
        Bundle result = new Bundle();
        result.putString("value_key", token);
        return MAPFuture.answer(callback, result, null);
    }
}
