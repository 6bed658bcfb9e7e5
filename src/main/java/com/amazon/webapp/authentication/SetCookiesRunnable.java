package com.amazon.webapp.authentication;

import android.content.Context;

import com.amazon.android.webkit.AmazonCookieManager;
import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.authentication.utils.exception.AmazonAccountNotFoundException;
import com.amazon.webapp.authentication.utils.exception.UnrecognizedCustomerException;
import com.amazon.webapp.webview.SWATCookieManager;

import java.util.Map;

/**
 * Writes the customer's X-cookies from the {@link AuthTokenDAO} into SWAT's cookie manager and
 * syncs them. Failures are reported through the given exception handler.
 */

public class SetCookiesRunnable implements Runnable {

    /**
     * Masking in setTokenData() keeps cookie values out of non-debug logs. Only the URL is logged
     * in plain text there.
     */
    private static final String LOG_TAG = "SWAT-SetCookieRun";
    private final Context context;
    private final KindleStoreExceptionHandler exceptionHandler;
    private final AuthTokenDAO authTokenDao;

    /**
     * Instantiates a new SetCookiesRunnable.
     *
     * @param context      the context
     * @param authTokenDao the source of the cookies
     * @param exceptionHandler A custom KindleStoreExceptionHandler for UI feedback.
     */
    public SetCookiesRunnable(final Context context, final AuthTokenDAO authTokenDao, final KindleStoreExceptionHandler exceptionHandler) {
        this.context = context;
        this.exceptionHandler = exceptionHandler;
        this.authTokenDao = authTokenDao;
    }

    private void setTokenData() throws UnrecognizedCustomerException {
        // Write to SWAT's cookie Manager
        final AmazonCookieManager cm = SWATCookieManager.getAmazonCookieManager(context);
        // This map is empty when there is no XCOOKIES token or it failed to parse. In that case
        // nothing is set, but sync() still runs.
        final Map<String, String> cookies = authTokenDao.getXcookies();

        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            final String cookieUrl = entry.getKey();
            final String cookieValue = entry.getValue();

            cm.setCookie(cookieUrl, cookieValue);
            SWATLog.d(LOG_TAG, "Set cookie for url: " + cookieUrl + " with value: " + (BuildConfig.DEBUG ? cookieValue : "***"));
        }
        // Keep cookies in sync
        SWATCookieManager.getAmazonCookieSyncManager(context).sync();
    }

    @Override
    public void run() {

        try {
            // AmazonAccountNotFoundException is caught before UnrecognizedCustomerException so it
            // reaches its own handler. Any other exception propagates out of run().
            setTokenData();

        } catch (AmazonAccountNotFoundException e) {
            exceptionHandler.handleAmazonAccountNotFoundException(e,
                    "Unable to authenticate due to no amazon accounts", LOG_TAG);

        } catch (UnrecognizedCustomerException e) {
            exceptionHandler.handleUnrecognizedCustomerException(e,
                    "Unable to authenticate due to missing/malformed xmain cookies", LOG_TAG);
        }
    }
}
