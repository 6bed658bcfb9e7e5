/*
 * Fetches authentication tokens through the DAO, reads one JSON token that maps cookie URLs to
 * cookie values, and writes each cookie into the web view cookie store before syncing it. run
 * wraps setTokenData and passes the two account exceptions to matching handlers on the shared
 * exception handler. If not every token came back, the application's auth cache is marked invalid.
 * If the cookie token is missing or malformed, the customer is treated as unrecognized.
 */
package com.amazon.webapp.authentication;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.authentication.utils.exception.AmazonAccountNotFoundException;
import com.amazon.webapp.authentication.utils.exception.UnrecognizedCustomerException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Thread use to get token data
 *
 *
 */
public class RetrieveTokenRunnable implements Runnable
{
    private final static String logTag = "SWAT-TokenRun";
    private Context activity;
    /**
     * Holds only the token map from the latest fetch; a new run overwrites it.
     */
    private RetreiveTokenRunnableData data = new RetreiveTokenRunnableData();
    private KindleStoreExceptionHandler exceptionHandler;
    private AuthTokenDAO authTokenDao;

    public RetrieveTokenRunnable(final Context activity, final AuthTokenDAO authTokenDao,
            final KindleStoreExceptionHandler exceptionHandler)
    {
        this.activity = activity;
        this.exceptionHandler = exceptionHandler;
        this.authTokenDao = authTokenDao;
    }

    /**
     * Reports the failure once and then throws it. It is thrown with no throws clause, so the
     * exception is unchecked, and run catches it and reports it again through
     * handleUnrecognizedCustomerException.
     */
    private void triggerUnrecognizedException(final Throwable cause) {
        final UnrecognizedCustomerException unrecognizedException =
                new UnrecognizedCustomerException(cause);
        this.exceptionHandler.handleCheckedException(unrecognizedException,
                "Malformed/missing xmain cookies cannot login customer", logTag);
        throw unrecognizedException;
    }

    /**
     * Get DCP tokens and set the cookies
     * @throws UnrecognizedCustomerException
     */
    private void setTokenData() throws UnrecognizedCustomerException
    {
        //Sets token values.
        authTokenDao.fetchTokens();
        long dcpTimerStart = System.currentTimeMillis();
        SWATLog.i(logTag, "DCP FetchTokens startTime: " + dcpTimerStart);
        data.tokenData = authTokenDao.getTokens();
        // A partial fetch still goes on to the cookie step and only marks the auth cache invalid.
        // The cast requires the application context to be a SWATApplication.
        if (!authTokenDao.allTokensRetrieved()) {
            final SWATApplication swatApplication = (SWATApplication) activity.getApplicationContext();
            swatApplication.setAuthCacheValid(false);
        }
        SWATLog.i(logTag, "DCP FetchTokens duration: " + (System.currentTimeMillis() - dcpTimerStart));

        // Add cookies for DCP Based Auth if necessary
        CookieSyncManager.createInstance(this.activity);
        final CookieManager cm = CookieManager.getInstance();
        final HashMap<String, String> cookies = new HashMap<String, String>();
        // Stays null only on the failure paths, and those always throw, so the key loop below
        // never sees null.
        JSONObject jsonString = null;
        try {
            // The combined token is a JSON object whose keys are cookie URLs and whose values are
            // cookie strings; for example {"u1":"c1","u2":"c2"} yields two setCookie calls.
            jsonString = new JSONObject(
                    data.tokenData.get("com.amazon.dcp.sso.token.cookie.xmainAndXabcCookies"));
        } catch (JSONException e) {
            triggerUnrecognizedException(e);
        } catch (NullPointerException e) {
            // the combined cookie token is missing from the fetched tokens
            triggerUnrecognizedException(e);
        }
        @SuppressWarnings("rawtypes")
        final Iterator keys = jsonString.keys();
        // Collect each cookie url with its value
        while (keys.hasNext())
        {
            // JSONObject keys are strings, so this cast on the raw iterator holds.
            final String cookieUrl = (String) keys.next();
            try {
                final String cookieValue = jsonString.getString(cookieUrl);
                SWATLog.d(logTag, "Inserting cookie: " + cookieUrl);
                // Cookies are collected first and written afterwards, so one malformed entry
                // aborts the run before any cookie is set.
                cookies.put(cookieUrl, cookieValue);
            } catch (JSONException e) {
                triggerUnrecognizedException(e);
            }
        }

        //Saving cookies
        for (final String cookieUrl : cookies.keySet()) {
            cm.setCookie(cookieUrl, cookies.get(cookieUrl));
        }
        // createInstance above must run before getInstance here; sync pushes the stored cookies
        // out to persistent storage.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Implements runnable interface
     * Calls helper method.
     */
    @Override
    public void run() {
        try {
            this.setTokenData();
        } catch (AmazonAccountNotFoundException e) {
            // Both exceptions are reported and end the run without being rethrown.
            this.exceptionHandler.handleAmazonAccountNotFoundException(e,
                    "Unable to authenticate due to know amazon accts", logTag);
        } catch (UnrecognizedCustomerException e) {
            this.exceptionHandler.handleUnrecognizedCustomerException(e,
                    "Unable to authenticate due to missing/malformed xmain cookies", logTag);
        }
    }

    /**
     * holds Map of tokens
     */
    private class RetreiveTokenRunnableData
    {
        public Map<String, String> tokenData;
    }
}
