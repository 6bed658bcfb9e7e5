package com.amazon.webapp.authentication.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.SWATPrivateLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.BaseExceptionHandler;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class mediates access to authentication tokens (set under the hood in MAP).
 * <p/>
 * Token values are cached in memoizers, one for general tokens and one for account specific
 * tokens. Cached values may become stale; {@link #refreshTokens()} invalidates the account cache
 * when the account has changed and prefetches all tokens again.
 * <p/>
 * It uses PersistentMemoizer, so the caution there applies to this class as well.
 */
public class AuthTokenDAO {

    private static final String LOG_TAG = "SWAT-AuthTokenDAO";

    /**
     * The metric name prefix for calling this class's getToken() method. The token name is
     * appended to it.
     */
    private static final String METRIC_GET_TOKEN_PREFIX = "GetToken-";

    /**
     * The metric name counted when the cached account does not match the current account.
     */
    private static final String METRIC_ACCOUNT_MISMATCH = "AccountMismatch";

    private static final String CUSTOM_AUTHTOKEN_METADATA_CLASS
            = "com.amazon.webapp.authentication.utils.CustomAuthTokenMetadataMap";

    /**
     * The "time to live" for the registered check, in milliseconds.
     */
    private static long IS_REGISTERED_CHECK_TTL = 3000L;

    private final Context context;
    private final MAPAccountManager accountManager;
    private final AuthTokenMetadataMap tokenMetadata;

    /**
     * The filename to store the authenticated data.
     */
    private static final String AUTH_PERSISTENCE_FILENAME = "auth";

    /**
     * The thread pool to use.
     */
    private final ExecutorService threadPool;

    /**
     * The memoizer to use for general keys (i.e. a key that is NOT account specific).
     */
    private final Memoizer<String, String> generalMemoizer;

    /**
     * The memoizer to use for account specific keys.
     */
    private final Memoizer<String, String> accountMemoizer;

    // guarded by getAccountMonitor
    private volatile Future<String> getAccountFuture;
    private final Object getAccountMonitor = new Object();

    /**
     * Synchronized on the object, mutable so we only parse this lazily.
     */
    private final Object xCookiesMonitor = new Object();
    /**
     * Null means not parsed yet. It is volatile so the unlocked read in getXcookies() sees a fully
     * built map. Empty results are never stored, so a later call tries again.
     */
    private volatile Map<String, String> xCookiesMap;

    /**
     * State of the registered check, guarded by this object's monitor.
     */
    private long lastRegisteredCheck = 0; // millisecond timestamp for the most recent isRegisteredCheck
    /**
     * With lastRegisteredCheck at 0, the first call refreshes once uptime exceeds the TTL.
     */
    private boolean isRegistered = false;

    protected final BaseExceptionHandler exceptionHandler;

    /**
     * @param context
     * @param threadPool
     * @throws java.lang.RuntimeException if the custom AuthTokenMetadataMap could not be instantiated.
     */
    public AuthTokenDAO(final Context context, final ExecutorService threadPool) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (threadPool == null) {
            throw new IllegalArgumentException("threadPool cannot be null");
        }

        this.context = context;
        this.accountManager = new MAPAccountManager(context);
        this.exceptionHandler = new BaseExceptionHandler(context, LOG_TAG);
        // tokenMetadata must be set before any TokenTask is created. A custom map class that is
        // present but cannot be constructed makes this constructor throw.
        this.tokenMetadata = instantiateAuthTokenMetadata();
        this.threadPool = threadPool;
        this.generalMemoizer = new PersistentMemoizer(context, threadPool, AUTH_PERSISTENCE_FILENAME);
        // General tokens are kept across account changes. Only accountMemoizer is cleared by
        // invalidateAccountCache(), so it keeps its tokens in a file of its own.
        this.accountMemoizer = new PersistentMemoizer(context, threadPool, AUTH_PERSISTENCE_FILENAME + ".account");
    }

    /**
     * Method for force refreshing tokens synchronously on the same thread that this method was
     * called on. Note that this thread should not be the UI Thread.
     */
    public void refreshTokens() {
        // The account check runs first so tokens for a new account are not served from the
        // previous account's cache.
        invalidateAccountCacheOnMismatch();

        // Re-cache the tokens.
        for (final AuthToken token :  tokenMetadata.keySet()) {
            prefetchToken(token);
        }
    }

    @Nonnull
    public Future<?> refreshTokensAsync() {
        // refreshTokens() blocks, so it runs on a pool thread and the caller returns at once.
        return threadPool.submit(new Runnable() {
            @Override
            public void run() {
                refreshTokens();
            }
        });
    }

    public Map<String, String> getAllTokens() {
        final Map<String, String> tokens = new HashMap<String, String>();

        for (final AuthToken token : tokenMetadata.keySet()) {
            final String key = tokenMetadata.getTokenKeyString(token);
            // Each getToken() may block on a fetch. A token with no value is stored as a null
            // value under its key.
            tokens.put(key, getToken(token));
        }
        return tokens;
    }

    /**
     * Method used to drop the account specific authentication cache.
     */
    public void invalidateAccountCache() {
        accountMemoizer.clear();
        // Resetting the future makes the next getAccountId() ask MAP again instead of reusing the
        // old account.
        clearGetAccountFuture();
        // Dropping the parsed map forces getXcookies() to re-read and re-parse the token for the
        // new account.
        synchronized (xCookiesMonitor) { xCookiesMap = null; }
    }

    /**
     * Method used to invalidate specific AuthTokens.
     */
    public void invalidateTokens(final AuthToken... tokens) {
        // An empty argument list invalidates nothing.
        invalidateTokens(Arrays.asList(tokens));
    }

    public void invalidateTokens(@Nonnull final List<AuthToken> tokens) {
        for (final AuthToken token : tokens) {
            final String key = tokenMetadata.getTokenKeyString(token);
            getMemoizerForToken(token).remove(key);
        }
    }

    /**
     * Checks the status of the current account remembered. If there is no account or it differs,
     * the account cache is invalidated.
     */
    private void invalidateAccountCacheOnMismatch() {
        // MAP is queried directly rather than through the cached future, so it can be compared
        // with the cached id. No account clears the cache without a metric. A differing id,
        // including a cached null, also counts AccountMismatch.
        final String authoritativeAccountId = accountManager.getAccount();
        if (authoritativeAccountId == null) {
            invalidateAccountCache();
        } else if (!authoritativeAccountId.equals(getAccountId())) {
            invalidateAccountCache();
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_ACCOUNT_MISMATCH);
        }
    }

    /**
     * Method to clear the getAccountFuture on error
     */
    private void clearGetAccountFuture() {
        synchronized (getAccountMonitor) { getAccountFuture = null; }
    }

    /**
     * Wraps {@link #getAccountAsync()} to return null if the thread is interrupted or
     * {@link java.util.concurrent.ExecutionException} occurs. Otherwise return the Account.
     */
    @CheckForNull
    public String getAccountId() {
        final Future<String> result = getAccountAsync();
        String s;
        try {
            s = result.get();
        } catch (final InterruptedException e) {
            SWATLog.w(LOG_TAG, "Caught InterruptedException in getAccountId()", e);
            s = null;

            /* We've caught an interruption to this thread. The correct response to this is usually
             * to simply exit this thread (by rethrowing the exception), but in this case we cannot
             * do that due to this being a null-returning function. The fallback solution is to
             * simply set the interruption bit, meaning that the interruption will be noticed and
             * processed whenever you do a future interruptable operation. So basically we're kicking
             * the can down the road to a future function call.
             */
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            // Clearing the failed future lets the next call submit a new lookup instead of failing
            // on the same future again.
            clearGetAccountFuture();
            SWATLog.wtf(LOG_TAG, "ExecutionException while getting account. This should never happen!", e);
            s = null;
        }
        return s;
    }

    /**
     * Returns the account currently associated with this device. {@code null} means there is no
     * account or there was an error retrieving it.
     */
    @Nonnull
    public Future<String> getAccountAsync() {
        // double-checked locking for proper lazy initialisation of getAccountFuture
        Future<String> result = getAccountFuture;
        // The lookup is submitted at most once until the future is cleared. Concurrent callers
        // share the same future.
        if (result == null) {
            synchronized (getAccountMonitor) {
                result = getAccountFuture;
                if (result == null) {
                    result = threadPool.submit(new Callable<String>() {
                        @Override
                        public String call() {
                            return accountManager.getAccount();
                        }
                    });
                    getAccountFuture = result;
                }
            }
        }
        return result;
    }

    /**
     * A low-cost, low-accuracy check for whether or not this device is registered to a customer.
     * This function is synchronous and must not be called on the main thread.
     *
     * Since this function is called often, it is backed by a very short (default 3 second) TTL.
     */
    public synchronized boolean isDeviceRegistered() {
        // uptimeMillis is monotonic and unaffected by wall-clock changes. Example: last check at
        // 10000 means a call at 12500 returns the cached answer, and a call at 13001 refreshes.
        if (SystemClock.uptimeMillis() - lastRegisteredCheck > IS_REGISTERED_CHECK_TTL) {
            // refresh the cached tokens
            refreshTokens();
            // This runs under this object's monitor, so concurrent callers wait here rather than
            // refreshing in parallel.
            isRegistered = getAccountId() != null;
            lastRegisteredCheck = SystemClock.uptimeMillis();
        }
        return isRegistered;
    }

    /**
     * A low-cost, low-accuracy check for whether or not this device is registered to a customer. The
     * caller should call the returned future's .get() method to get the result of 'is device
     * registered'. Note that this function is also backed by the {@link #IS_REGISTERED_CHECK_TTL} TTL.
     */
    @Nonnull
    public Future<Boolean> isDeviceRegisteredAsync() {
        // The task can wait on this object's monitor, occupying a pool thread meanwhile.
        return threadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return isDeviceRegistered();
            }
        });
    }

    /**
     * Returns the customer's COR. If there is no customer, this will return null.
     */
    public String getCor() {
        return getToken(AuthToken.COR);
    }

    /**
     * Returns the customer's PFM. If there is no customer, this will return null.
     */
    public String getPfm() {
        return getToken(AuthToken.PFM);
    }

    /**
     * Returns the customer's XCookies as a Map<URL, Cookie> associated with this device. These
     * cookies are used to authenticate the customer with Amazon.com
     *
     * @return The cookies as a Map<URL, Cookie>
     */
    public Map<String, String> getXcookies() {

        // Double-checked locking: only one thread fetches and parses. Others read the published
        // map.
        Map<String, String> result = xCookiesMap;
        if (result == null) {
            synchronized (xCookiesMonitor) {
                result = xCookiesMap;
                if (result == null) {
                    final String xCookiesJson = getToken(AuthToken.XCOOKIES);
                    if (xCookiesJson != null) {
                        try {
                            result = convertCookiesToMap(context, xCookiesJson);
                            xCookiesMap = result;
                        } catch (final JSONException e) {
                            // The private log is used because the message includes the cookie
                            // string.
                            SWATPrivateLog.e(LOG_TAG, context, "Unable to parse cookie string '" + xCookiesJson + "': " + e.getMessage());
                            return Collections.emptyMap();
                        }
                    } else {
                        return Collections.emptyMap();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the deviceType associated with this device.
     */
    public String getDeviceType() {
        return getToken(AuthToken.DEVICE_TYPE);
    }

    /**
     * Returns the Device Serial Number (DSN) associated with this device.
     */
    public String getDsn() {
        return getToken(AuthToken.DSN);
    }

    /**
     * Returns the xfsn associated with this device.
     */
    public String getXfsn() {
        return getToken(AuthToken.XFSN);
    }

    /**
     * Gets the memoizer for the specified token.
     */
    private Memoizer<String, String> getMemoizerForToken(final AuthToken token) {
        return token.isAccountSpecific() ? accountMemoizer : generalMemoizer;
    }

    /**
     * Gets the token value synchronously from cache. If the token value does not exist in the
     * cache, fetch the token from the origin and put into the cache.
     *
     * This function is synchronous, so avoid using this on the UI thread.
     */
    private String getToken(final AuthToken token) {
        final long start = System.currentTimeMillis();
        final TokenTask request = createTaskForToken(token);
        final String key = tokenMetadata.getTokenKeyString(token);
        // This returns the cached value, or runs request and caches its result.
        final String tokenValue = getMemoizerForToken(token).compute(key, request);
        final String metricName = METRIC_GET_TOKEN_PREFIX + token.toString();
        // The duration is wall-clock milliseconds and includes cache hits.
        final long duration = System.currentTimeMillis() - start;
        WebAppMetrics.getInstance().recordTimer(LOG_TAG, metricName, duration);
        return tokenValue;
    }

    /**
     * Prefetches a token into cache.
     */
    private void prefetchToken(final AuthToken token) {
        final TokenTask request = createTaskForToken(token);
        final String key = tokenMetadata.getTokenKeyString(token);

        // This must choose the same memoizer as getMemoizerForToken(), or prefetched values would
        // not be found by getToken().
        if (token.isAccountSpecific()) {
            accountMemoizer.precompute(key, request);
        } else {
            generalMemoizer.precompute(key, request);
        }
    }

    /**
     * Creates the task that fetches the token from its storage type.
     */
    private TokenTask createTaskForToken(final AuthToken token) {
        final StorageType storageType = tokenMetadata.getTokenStorageType(token);
        final TokenTask task;
        switch (storageType) {
            case MAPCustomerAttributeStore:
                task = new CustomerAttributeTokenTask(token);
                break;
            case MAPDeviceDataStore:
                task = new DeviceDataStoreTokenTask(token);
                break;
            default:
                // An unsupported storage type fails when the task is built, that is, on the first
                // fetch of that token.
                throw new RuntimeException(storageType + " is not implemented!!");
        }
        return task;
    }

    private abstract class TokenTask implements Callable<String> {

        protected final AuthToken token;
        protected final String tokenKey;

        public TokenTask(final AuthToken token) {
            this.token = token;
            tokenKey = tokenMetadata.getTokenKeyString(token);
        }

        protected void logTokenFetch(final AuthToken token, final String tokenValue) {
            String s;

            // Private tokens are logged as "***". A null value is logged as "null".
            if (token.isPrivate()) {
                s = "***";
            } else {
                s = tokenValue;
            }

            final StorageType storageType = tokenMetadata.getTokenStorageType(token);
            final String logMsg = "Fetched " + tokenKey + " from " + storageType
                    + " with value => " + (s == null ? "null" : s);
            SWATLog.i(LOG_TAG, logMsg);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract String call();
    }

    private class CustomerAttributeTokenTask extends TokenTask {

        public CustomerAttributeTokenTask(final AuthToken token) {
            super(token);

        }

        @Override
        public String call() {
            final String accountId = getAccountId();
            // Without an account, the attribute store is not called and the token is null.
            if (accountId == null) {
                return null;
            }

            String s;
            try {
                final MAPFuture<Bundle> future = CustomerAttributeStore.getInstance(context).getAttribute(accountId, tokenMetadata.getTokenKeyString(token), null);
                final Bundle result = future.get();
                s = CustomerAttributeStore.getValueOrAttributeDefault(result);
                logTokenFetch(token, s);
            } catch (final MAPCallbackErrorException e) {
                final Bundle errorBundle = e.getErrorBundle();
                final int errorCode = errorBundle.getInt("error_code_key");
                final String errorMessage = errorBundle.getString("error_message_key");
                exceptionHandler.handleCheckedException(e, "Saw MAPCallbackErrorException while getting token => " + tokenKey
                        + " errorMessage => " + errorMessage + " errorCode => " + errorCode);
                s = null;
            } catch (final InterruptedException e) {
                // The interrupt flag is restored before handling, so later blocking calls on this
                // thread still see it.
                Thread.currentThread().interrupt();
                exceptionHandler.handleInterruptedException(e, "InterruptedException while getting token => " + tokenKey);
                s = null;
            } catch (final ExecutionException e) {
                exceptionHandler.handleThreadExecutionException(e, "Saw ExecutionException while getting token => " + tokenKey);
                s = null;
            }
            return s;
        }
    }

    private class DeviceDataStoreTokenTask extends TokenTask {

        public DeviceDataStoreTokenTask(final AuthToken token) {
            super(token);
        }

        @Override
        public String call() {
            String value;
            try {
                value = DeviceDataStore.getInstance(context).getValue(tokenKey);
                logTokenFetch(token, value);
            } catch (final DeviceDataStoreException e) {
                exceptionHandler.handleCheckedException(e, "Saw DeviceDataStoreException while getting device store key => " + tokenKey);
                value = null;
            }
            return value;
        }
    }

    /**
     * Internal function that instantiates the correct AuthTokenMetadataMap (default or custom).
     */
    private AuthTokenMetadataMap instantiateAuthTokenMetadata() {
        final String packageName = context.getApplicationContext().getPackageName();
        final Class<?> authTokenMetadataClass;

        try {
            // The custom map class is optional. If it is absent, the default map is used.
            authTokenMetadataClass = Class.forName(CUSTOM_AUTHTOKEN_METADATA_CLASS);
        } catch (final ClassNotFoundException e) {
            return new AuthTokenMetadataMap(packageName);
        }

        try {
            // The custom class needs a constructor taking a single String, the package name.
            final Constructor<?> ctor = authTokenMetadataClass.getDeclaredConstructor(new Class[] { String.class });
            return (AuthTokenMetadataMap) ctor.newInstance(new Object[]{ packageName });
        } catch (final Exception e) {
            SWATLog.e(LOG_TAG, "Failed to instantiate " + CUSTOM_AUTHTOKEN_METADATA_CLASS
                    + ". This should never happen!", e);
            throw new RuntimeException("Could not instantiate AuthTokenMetadataMap");
        }
    }

    private static Map<String, String> convertCookiesToMap(
            final Context context, final String xCookiesJson) throws JSONException {

        final Map<String, String> xCookiesMap = new HashMap<String, String>();
        final JSONObject cookiesJson = new JSONObject(xCookiesJson);
        final Iterator<?> keys = cookiesJson.keys();

        while (keys.hasNext()) {
            // Each JSON key is a cookie URL and its value is the cookie string. Example:
            // {"u1":"a=1"} yields u1 -> a=1.
            final String cookieUrl = (String) keys.next();
            final String cookieValue = cookiesJson.getString(cookieUrl);
            xCookiesMap.put(cookieUrl, cookieValue);
        }
        // The map is unmodifiable because one cached instance is shared with every caller of
        // getXcookies().
        return Collections.unmodifiableMap(xCookiesMap);
    }
}
