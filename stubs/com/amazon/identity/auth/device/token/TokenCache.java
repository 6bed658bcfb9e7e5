/*
 * Stand-in for the device's account sign-in service (com.amazon.identity.auth.device), which cannot be
 * had here. Its account, attributes, device data and tokens come from AccountStore, empty by default
 * (no account registered); a run or test that needs a registered device fills it.
 */
package com.amazon.identity.auth.device.token;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.util.Base64;

import com.amazon.identity.auth.device.api.AccountStore;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/** The tokens of one account. */
public class TokenCache {
    /** Told when fetched tokens are there. */
    public interface Listener {
        void onTokensFetched(String[] tokenTypes);

        void onFetchFailed(String[] tokenTypes);
    }

    private final Account account;

    public TokenCache(Context context, Account account) {
        this.account = account;
    }

    private boolean current() {
        return account != null && account.name.equals(AccountStore.getAccount());
    }

    public String getToken(String tokenType) {
        return current() ? AccountStore.getToken(tokenType) : null;
    }

    public String blockingFetchToken(String tokenType) throws AuthenticatorException {
        String token = getToken(tokenType);
        if (token == null) {
            throw new AuthenticatorException("No token " + tokenType);
        }
        return token;
    }

    public void fetchTokens(String[] tokenTypes, Listener listener) {
        for (String type : tokenTypes) {
            if (getToken(type) == null) {
                listener.onFetchFailed(tokenTypes);
                return;
            }
        }
        listener.onTokensFetched(tokenTypes);
    }

    public PrivateKey getTokenAsRSAPrivateKey(String tokenType) throws InvalidKeySpecException {
        String token = getToken(tokenType);
        return token == null ? null : parseRSAPrivateKey(token);
    }

    public PrivateKey parseRSAPrivateKey(String base64EncodedKey) throws InvalidKeySpecException {
        try {
            return KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(base64EncodedKey, Base64.DEFAULT)));
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidKeySpecException(e);
        }
    }

    public void invalidateAuthToken(String authToken) {
        if (current()) {
            AccountStore.removeTokenValue(authToken);
        }
    }

    public void invalidateAuthTokenByType(String tokenType) {
        if (current()) {
            AccountStore.removeToken(tokenType);
        }
    }

    public void setAuthToken(String tokenType, String value) {
        if (current()) {
            AccountStore.putToken(tokenType, value);
        }
    }
}
