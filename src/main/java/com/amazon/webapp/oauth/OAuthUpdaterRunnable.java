package com.amazon.webapp.oauth;

import android.content.Context;
import android.os.Bundle;

import com.amazon.android.webkit.AmazonCookieManager;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.kindlestore.utils.ExecutionUtil;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

/**
 * Class to update the OAuth Credentials for a particular domain
 *
 */
public class OAuthUpdaterRunnable implements Runnable {

    /**
     * Updates the cookie for one domain using the token of the account resolved when it runs.
     */
    public static final String LOG_TAG = "SWAT-OAuthRunnable";
    private static final String OAUTH_COOKIE_PREFIX = "x-access-token=";

    private final Context context;
    private String accountId;
    private final String domain;

    /**
     * The account id is fetched in run(), on the pool thread, since this is built on the main
     * thread.
     * @param context
     * @param domain
     */
    public OAuthUpdaterRunnable(final @Nonnull Context context, final @Nonnull String domain) {
        this.context = context;
        this.domain = domain;
    }

    @Override
    public void run() {
        this.accountId = AuthTokenUtils.getAccountIdBlocking((SWATApplication) context.getApplicationContext());
        final TokenManagement tokenManagement = new TokenManagement(context);

        // The token lifetime is set to the alarm's refresh interval, so each token is asked to
        // last about as long as the gap until the next fetch.
        final Bundle ttl = new Bundle();
        /*
         * Sets the expiry length of the access token that is generated.
         */
        ttl.putLong("com.amazon.identity.auth.device.api.TokenKeys.Options.OAuthAccessTokenTTLInMilliSec",
                SWATApplication.getOAuthTokenRefreshInterval());
        try {
            // The token arrives only through the callback, and the returned value is not used. Any
            // exception from the request is caught below, so run() never throws into the pool.
            ExecutionUtil.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception  {
                    return tokenManagement.getToken(accountId, "com.amazon.dcp.sso.token.oauth.amazon.access_token",
                            ttl,
                            accessTokenCallback());
                }
                }, "GET_OAUTH_TOKEN");
        } catch (final Exception e) {
            SWATLog.e(LOG_TAG, "Failed to get the AccountID :", e);
        }
    }

    /**
     * This callback creates and sets the cookie that needs to be stored on the CookieManager
     * for a particular domain.
     * @return Returns a Call Back for the Async call
     */
    private Callback accessTokenCallback() {
        // The callback captures this runnable's domain. Each run builds a new callback, so runs
        // for different domains do not share one.
        final Callback callback = new Callback() {
            @Override
            public void onSuccess(final Bundle callbackResult) {
                // If "value_key" is absent, tokenValue is null and string concatenation stores the
                // cookie as "x-access-token=null".
                final String tokenValue = callbackResult.getString("value_key");
                // set cookie in cookie manager
                final AmazonCookieManager cm = AmazonWebKitFactories.getDefaultFactory().getCookieManager();
                // No cookie attributes are appended, so the cookie gets no expiry of its own. Each
                // successful fetch overwrites the previous value for this domain.
                cm.setCookie(domain, OAUTH_COOKIE_PREFIX + tokenValue);
                SWATLog.i(LOG_TAG, "Token fetched successfully: " + System.currentTimeMillis());
            }

            @Override
            public void onError(final Bundle errorBundle) {
                // Bundle.getInt returns 0 when the key is missing, so a logged code of 0 can also
                // mean no code was supplied.
                final int errorCode = errorBundle.getInt("com.amazon.dcp.sso.ErrorCode");
                final String errorMessage = errorBundle.getString("com.amazon.dcp.sso.ErrorMessage");
                final String displayMessage =
                        String.format("Error code: %d Error Message: %s", errorCode, errorMessage);
                SWATLog.e(LOG_TAG, displayMessage);
            }
        };
        return callback;
    }
}
