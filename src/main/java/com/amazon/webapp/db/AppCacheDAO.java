/*
 * Answers whether the WebView's Application Cache already holds a given URL, reports the cache
 * file's size as metrics, and empties the cache tables. Each operation first asks
 * AppCache.getInstance for the detected database layout, and skips its database work when none was
 * detected. getIsDownloadedFuture runs isDownloaded on the application's shared thread pool and
 * hands back an AppCacheDAOFuture that waits at most FUTURE_QUERY_TIMEOUT milliseconds. Database
 * and query failures go to the injected exception handler or to the log rather than to the caller.
 */
package com.amazon.webapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.BaseExceptionHandler;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Class providing methods to read from the Application Cache feature
 * of the Android WebKit.
 */
public class AppCacheDAO {

    private static final String LOG_TAG = "SWAT-AppCacheDAO";
    private static final String METRIC_PREFETCH_0_BYTE_APPCACHE_DETECTED_BG = "prefetch0ByteAppCacheDetectedBG";
    private static final String METRIC_PREFETCH_0_BYTE_APPCACHE_DETECTED_FG = "prefetch0ByteAppCacheDetectedFG";
    private static final String METRIC_PREFETCH_APPCACHE_FILE_NOT_FOUND_FG = "prefetchAppCacheFileNotFoundFG";
    private static final String METRIC_PREFETCH_APPCACHE_FILE_NOT_FOUND_BG = "prefetchAppCacheFileNotFoundBG";
    
    /**
     * Read-only access without localized collators.
     */
    private static final int DATABASE_FLAGS = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
    /**
     * Milliseconds that AppCacheDAOFuture.get waits for the lookup before giving up and returning
     * null.
     */
    private static final int FUTURE_QUERY_TIMEOUT = 500;
    
    private final ExecutorService threadPool;
    private final Context context;
    private final BaseExceptionHandler exceptionHandler;

    public AppCacheDAO(Context context, BaseExceptionHandler exceptionHandler) {
        this.context = context;
        this.exceptionHandler = exceptionHandler;
        this.threadPool = SWATApplication.getThreadPool();
    }

    /**
     * Method for asynchronously querying the the Application Cache data.
     * 
     * @param url
     *            - The url for the webpage being queried
     * @return - Returns a future holding true if the url is in the database
     *         and false otherwise
     */
    public AppCacheDAOFuture<Boolean> getIsDownloadedFuture(final String url) {
        // The timer wraps only the lookup, so the metric excludes any time the task spent queued
        // in the pool.
        Future<Boolean> future = threadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MetricEvent timer = WebAppMetrics.getInstance().startTimer(LOG_TAG, "isDownloaded");
                boolean matchFound = isDownloaded(url);
                WebAppMetrics.getInstance().stopTimer(timer, "isDownloaded");
                return matchFound;
            }
        });
        // Wrapped at once, before the task finishes. Callers read the answer through get, which
        // may return null as well as true or false.
        return new AppCacheDAOFuture<Boolean>(future, FUTURE_QUERY_TIMEOUT, exceptionHandler);
    }

    /**
     * Queries the AppCache for a row matching the given URL.
     * 
     * @param url - can be any URL. We don't need to know if the AppCache contains any 
     *              resources at all, we just need to know if it contains the resources
     *              required to render our given URL. 
     * @return true if the AppCache has resources mapped to "url"
     */
    public boolean isDownloaded(String url) {
        AppCache appCache = AppCache.getInstance(this.context);
        boolean matchFound = false;
        // Skips opening the database when no layout was found or when the file size is 0 (empty)
        // or -1 (missing), returning false. getAppCacheFileSize calls getInstance again for its
        // own check.
        if (appCache != null && getAppCacheFileSize() > 0) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            
            try {
                database = SQLiteDatabase.openDatabase(appCache.getDatabaseFullPath(), //
                        null, //
                        DATABASE_FLAGS);
                        
                String unAmazonfiedUrl = appCache.cleanQueryUrl(url);
                String[] selectionArgs = { unAmazonfiedUrl };
                cursor = database.rawQuery(appCache.getQuery(), selectionArgs);
                int count = cursor.getCount();
                SWATLog.d(LOG_TAG, String.format("database path:%s, query:%s, cursor count:%d", appCache.getDatabaseFullPath(), appCache.getQuery(), count));
                // The layout queries use LIMIT 1, so count is 0 or 1, and 1 means a match.
                if (count == 1) {
                    matchFound = true;
                }
            } catch (SQLiteException sqlE) {
                // Failures are passed to the handler, and the method falls through to return
                // false.
                exceptionHandler.handleCheckedException(sqlE, "Unexpected SQLiteException querying AppCache");
            } catch (RuntimeException e) {
                exceptionHandler.handleCheckedException(e, "Unexpected RuntimeException querying AppCache");
            } finally {
                // The cursor and the database are closed in separate try blocks, so a failure
                // while closing the cursor still lets the database close.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable e) {
                    SWATLog.e(LOG_TAG, "Error closing cursor", e);
                }

                try {
                    if (database != null) {
                        database.close();
                    }
                } catch (Throwable e) {
                    SWATLog.e(LOG_TAG, "Error closing database", e);
                }
            }
        }
        return matchFound;
    }

    /**
     * Returns the file length in bytes, or -1 when no layout was detected or the file no longer
     * exists. Using -1 keeps a missing file distinct from an empty one (0).
     */
    public long getAppCacheFileSize() {
        AppCache appCache = AppCache.getInstance(this.context);
        long result = 0;
        if (appCache != null) {
            File appCacheFile = new File(appCache.getDatabaseFullPath());
            if (appCacheFile.exists()) {
                result = appCacheFile.length();
            } else {
                result = -1;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Classifies the result of getAppCacheFileSize. A size of 0 increments a zero-byte counter,
     * and -1 increments a not-found counter, each split by whether the app is in the foreground. A
     * positive size is recorded under metricName through recordTimer, with the byte count as the
     * value.
     */
    public void reportAppCacheFileSize(String metricName) {
            long appCacheFileLength = getAppCacheFileSize();
            if (appCacheFileLength == 0) {
                if (SWATApplication.isForeground()) {
                    WebAppMetrics.getInstance().incrementMetricCounter(Log.WARN, LOG_TAG, METRIC_PREFETCH_0_BYTE_APPCACHE_DETECTED_FG);
                } else {
                    WebAppMetrics.getInstance().incrementMetricCounter(Log.WARN, LOG_TAG, METRIC_PREFETCH_0_BYTE_APPCACHE_DETECTED_BG);
                }
            } else if (appCacheFileLength < 0){
                if (SWATApplication.isForeground()) {
                    WebAppMetrics.getInstance().incrementMetricCounter(Log.WARN, LOG_TAG, METRIC_PREFETCH_APPCACHE_FILE_NOT_FOUND_FG);
                } else {
                    WebAppMetrics.getInstance().incrementMetricCounter(Log.WARN, LOG_TAG, METRIC_PREFETCH_APPCACHE_FILE_NOT_FOUND_BG);
                }
            } else {
                WebAppMetrics.getInstance().recordTimer(LOG_TAG, metricName, appCacheFileLength);
            }
    }

    public void clearCache() {
        AppCache appCache = AppCache.getInstance(this.context);
        if (appCache != null) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            SWATLog.i(LOG_TAG, "Clearing data from " + appCache.getDatabaseFullPath());
            try {
                // Opened read-write, unlike the lookup, because rows are deleted here.
                database = SQLiteDatabase.openDatabase(appCache.getDatabaseFullPath(), //
                        null, //
                        SQLiteDatabase.OPEN_READWRITE);
                        
                for (String table : appCache.getTables()) {
                    SWATLog.d(LOG_TAG, "Deleting all data from table: " + table);
                    // Table names come from the layout's fixed list and cannot be bound as
                    // parameters, so they are concatenated into the statement. Only the rows are
                    // deleted; the tables and the file remain.
                    database.execSQL("DELETE FROM " + table);
                }
            } catch (SQLiteException sqlE) {
                // Only SQLite errors are caught here. Other runtime exceptions propagate after the
                // finally block closes the database.
                SWATLog.e(LOG_TAG, "Exception deleting from appcache database", sqlE);
            } finally {
                if (database != null) {
                    database.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
