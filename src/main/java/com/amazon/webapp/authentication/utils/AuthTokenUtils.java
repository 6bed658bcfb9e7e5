package com.amazon.webapp.authentication.utils;

import com.amazon.kindlestore.utils.ExecutionUtil;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is a helper class that encapsulates a lot of the common usecases for fetching auth tokens
 * from MAP. All of these functions must not be called from a MAP callback thread or the UI thread.
 */
public class AuthTokenUtils {

    /**
     * The metric name for getting account id.
     */
    public static final String METRIC_GET_ACCOUNT_ID = "GET_ACC_ID";

    public static final String METRIC_IS_DEVICE_REGISTERED = "IS_DEVICE_REG";

    public static final String METRIC_GET_OAUTH_TOKEN = "GET_OAUTH_TOKEN";

    public static final String METRIC_INIT_AUTH_TOKEN = "INIT_AUTH_TOKEN";

    private static String LOG_TAG = "SWAT-AuthTokenUtls";

    /**
     * The thread pool to use.
     */
    private static final ExecutorService threadPool = SWATApplication.getThreadPool();

    private AuthTokenUtils() {}

    /**
     * Invalidates and then re-requests auth tokens in the background and immediately returns.
     *
     * @param app an instance of the {@link SWATApplication}
     * @param authTokens a list of {@link AuthToken}s that you'd like to invalidate and refresh
     * @return the {@link Future} of the refresh request. It returns null on success.
     */
    @Nonnull
    public static Future<?> invalidateAndRefreshTokensAsync(@Nonnull final SWATApplication app,
                                                            @Nonnull final List<AuthToken> authTokens) {
        // The returned future completes once the refresh is submitted, not when it finishes. The
        // future from refreshTokensAsync() is dropped.
        return threadPool.submit(new Runnable() {
            @Override
            public void run() {
                final AuthTokenDAO authTokenDAO = app.getAuthTokenDAO();
                // Invalidating first makes the following refresh fetch these tokens from MAP
                // instead of the cache.
                authTokenDAO.invalidateTokens(authTokens);
                authTokenDAO.refreshTokensAsync();
            }
        });
    }

    /**
     * Re-requests the auth tokens in the background and immediately returns.
     * Note that in order to invalidate tokens, you should call
     * {@link #invalidateAndRefreshTokensAsync(SWATApplication, java.util.List)}
     *
     * @param app an instance of the {@link SWATApplication}
     * @return the {@link Future} of the refresh request. It returns null on success.
     */
    @Nonnull
    public static Future<?> refreshTokensAsync(@Nonnull final SWATApplication app) {
        return threadPool.submit(new Runnable() {
            @Override
            public void run() {
                final AuthTokenDAO authTokenDAO = app.getAuthTokenDAO();
                // Tokens already cached are not refetched unless refreshTokens() drops them on an
                // account change.
                authTokenDAO.refreshTokensAsync();
            }
        });
    }

    /**
     * Returns true or false if the device is registered.
     *
     * @param app an instance of the {@link SWATApplication}
     * @param timeout max amount of time in milliseconds to wait for the result of this call
     * @return true if device is registered, false otherwise
     */
    public static boolean isDeviceRegisteredWithTimeouts(@Nonnull final SWATApplication app,
                                                         final long timeout) {
        // First ask SWATApplication for an AuthTokenDAO future
        final AuthTokenDAO authTokenDAO = ExecutionUtil.getResult(
                app.getAuthTokenDAOAsync(), METRIC_INIT_AUTH_TOKEN, timeout);
        // Now use the AuthTokenDAO
        return isDeviceRegisteredWithTimeouts(authTokenDAO, timeout);
    }

    /**
     * Returns true or false if the device is registered.
     *
     * @param authTokenDAOFuture a future for the AuthTokenDAO.
     * @return true if device is registered using a timeout of 3000ms, false otherwise
     */
    public static boolean isDeviceRegisteredWithDefaultTimeouts(
            @Nonnull final Future<AuthTokenDAO> authTokenDAOFuture) {
        // The DAO wait uses ExecutionUtil's default. Only the registration check uses 3000 ms.
        final AuthTokenDAO authTokenDAO
                = ExecutionUtil.getResult(authTokenDAOFuture, METRIC_INIT_AUTH_TOKEN);
        return isDeviceRegisteredWithTimeouts(authTokenDAO, 3000L);
    }

    /**
     * Returns true or false if the device is registered.
     *
     * @param authTokenDAO AuthTokenDAO object (can be null)
     * @param timeout max amount of time in milliseconds to wait for the result of this call
     * @return true if device is registered, false otherwise
     */
    public static boolean isDeviceRegisteredWithTimeouts(
            @Nullable final AuthTokenDAO authTokenDAO, final long timeout) {

        // This is a boxed Boolean so a null timeout result can be detected. It starts false, so a
        // null DAO yields false.
        Boolean isDeviceRegistered = false;

        if (authTokenDAO == null) {
            SWATLog.i(LOG_TAG, "AuthTokenDAO fetch result returned null due to IPC timeout after : "
                    + timeout + " ms");
        } else {
            isDeviceRegistered
                    = ExecutionUtil.getResult(authTokenDAO.isDeviceRegisteredAsync(), METRIC_IS_DEVICE_REGISTERED, timeout);
            // A timed-out check counts as not registered.
            if (isDeviceRegistered == null) {
                SWATLog.i(LOG_TAG, "isDeviceRegisteredAsync timed out over IPC. Returned null after : "
                        + timeout + " ms");
                isDeviceRegistered = false;
            }
        }
        return isDeviceRegistered;
    }

    /**
     * @param app an instance of the {@link SWATApplication}
     * @param timeout max amount of time in milliseconds to wait for the result of this call
     * @return the account id or null if it can't be found.
     */
    @Nullable
    public static String getAccountIdAsyncWithTimeouts(@Nonnull final SWATApplication app,
                                                       final long timeout) {
        String accountId = null;
        // The timeout applies to each wait separately. With a timeout of 3000 ms, the call can
        // take about 6000 ms in total.
        final AuthTokenDAO authTokenDAO
                = ExecutionUtil.getResult(app.getAuthTokenDAOAsync(), METRIC_INIT_AUTH_TOKEN, timeout);
        if (authTokenDAO == null) {
            SWATLog.i(LOG_TAG, "AuthTokenDAO fetch result returned null due to IPC timeout after : "
                    + timeout + " ms");
        } else {
            accountId = ExecutionUtil.getResult(authTokenDAO.getAccountAsync(), METRIC_GET_ACCOUNT_ID, timeout);
        }
        // A null here may come from a timeout or from having no account. The two cases are not
        // told apart.
        if (accountId == null) {
            SWATLog.i(LOG_TAG, "AccountId is null. Potential IPC timeouts.");
        }
        return accountId;
    }

    /**
     *
     * @param app an instance of the {@link SWATApplication}
     * @return the account id or null if it can't be found.
     */
    @Nullable
    public static String getAccountIdBlocking(@Nonnull final SWATApplication app) {
        // No timeout is given for either wait.
        final AuthTokenDAO authTokenDAO
                = ExecutionUtil.getResultBlocking(app.getAuthTokenDAOAsync(), METRIC_INIT_AUTH_TOKEN);
        return ExecutionUtil.getResultBlocking(authTokenDAO.getAccountAsync(), METRIC_GET_ACCOUNT_ID);
    }

}
