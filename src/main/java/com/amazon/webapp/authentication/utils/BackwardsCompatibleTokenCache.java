/*
 * Builds a TokenCache bound to the account whose directed id MAPAccountManager reports, then
 * forwards each token call to it unchanged. The account is resolved once, in the constructor, so
 * an instance stays tied to that account for its whole life.
 */
package com.amazon.webapp.authentication.utils;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.token.TokenCache;
import com.amazon.identity.auth.device.utils.BackwardsCompatiabilityHelper;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

/**
 * Wraps TokenCache but retrieves the account based on directedId from the MAPAccountManager instead of
 * the commonly used convenience methods.
 */
public class BackwardsCompatibleTokenCache {

    /**
     * Set only in the constructor; every public method passes its arguments and result straight
     * through to it.
     */
    private final TokenCache delegate;

    public BackwardsCompatibleTokenCache(Context context) {
        MAPAccountManager mapAccountManager = new MAPAccountManager(context);
        String directedId = mapAccountManager.getAccount();
        // The directed id read above must come first, since the Android Account is looked up by it
        // before the cache is built.
        Account account = BackwardsCompatiabilityHelper.getAccountWithDirectedId(context, directedId);
        this.delegate = new TokenCache(context, account);
    }


    /**
     * Blocks the calling thread; cancellation, authenticator and I/O failures from the delegate
     * reach the caller unchanged.
     */
    public String blockingFetchToken(String tokenType) throws OperationCanceledException, AuthenticatorException,
            IOException {
        return delegate.blockingFetchToken(tokenType);
    }

    /**
     * Results arrive through the listener rather than as a return value.
     */
    public void fetchTokens(String[] requestedTokenTypes, TokenCache.Listener listener) {
        delegate.fetchTokens(requestedTokenTypes, listener);
    }

    public String getToken(String tokenType) {
        return delegate.getToken(tokenType);
    }

    public PrivateKey getTokenAsRSAPrivateKey(String tokenType)
            throws InvalidKeySpecException {
        return delegate.getTokenAsRSAPrivateKey(tokenType);
    }

    public void invalidateAuthToken(String authToken) {
        delegate.invalidateAuthToken(authToken);
    }

    public void invalidateAuthTokenByType(String tokenType) {
        delegate.invalidateAuthTokenByType(tokenType);
    }

    public PrivateKey parseRSAPrivateKey(String base64EncodedKey)
            throws InvalidKeySpecException {
        return delegate.parseRSAPrivateKey(base64EncodedKey);
    }

    public void setAuthToken(String tokenType, String value) {
        delegate.setAuthToken(tokenType, value);
    }
}
