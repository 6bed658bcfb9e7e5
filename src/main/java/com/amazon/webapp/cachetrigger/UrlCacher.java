package com.amazon.webapp.cachetrigger;

import android.util.LruCache;

import com.amazon.android.webkit.AmazonWebResourceResponse;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.AmazonURLUtility;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * This class is meant to cache Urls into a LruCache where other classes can then retrieve the urls.
 */
public class UrlCacher {
    protected static final String LOG_TAG = "SWAT-UrlCacher";
    private static final String CONTENT_TYPE = "content/javascript";
    private static final String ENCODING = "utf-8";

    /**
     * 15 * 60 * 1000 = 900000 ms, the unit getAge returns.
     */
    private static final int FIFTEEN_MINUTES = 15 * 60 * 1000;
    private static final String METRIC_CACHEURL = "CacheUrl";

    private final ExecutorService threadPool;
    /**
     * Read when put submits a task; null means no User-Agent header is sent.
     */
    private String userAgent = null;

    // Values are HTTPDownloadingByteBuffers that get filled on the caching threads
    private final LruCache<String, HTTPDownloadingByteBuffer> cache =
            new LruCache<String, HTTPDownloadingByteBuffer>(20);

    /**
     * Default Constructor for the UrlCacher class
     */
    public UrlCacher() {
        threadPool = SWATApplication.getThreadPool();
    }

    /**
     * Constructor which takes a userAgent so that urls retrieved with the appopriate locale
     *
     * @param userAgent string to pass in the userAgent field
     */
    public UrlCacher(String userAgent) {
        this();
        this.userAgent = userAgent;
    }

    /**
     * Adds a url to the cache or replaces it if it is already present.
     *
     * @param urlString The url that you want to cache
     */
    public void put(final String urlString) {
        if (urlString != null) {
            // Keys are normalized so the same parameters in any order share one entry.
            final String reorderedUrlString = AmazonURLUtility.reorderParamsAlphabetically(urlString);
            HTTPDownloadingByteBuffer bytes = new HTTPDownloadingByteBuffer();
            SWATLog.d(LOG_TAG, "Starting new CacheUrlTask for url: " + reorderedUrlString);
            // The empty buffer goes into the cache before its download starts, so a failing
            // download's remove finds it; a get during the download returns a stream that waits
            // for it. LruCache counts entries here, so at most 20 urls are kept and the least
            // recently used is evicted; a key already present gets the new buffer.
            this.cache.put(reorderedUrlString, bytes);
            threadPool.execute(new CacheUrlRunnable(reorderedUrlString, bytes, userAgent));
        }
    }

    /**
     * Adds a url to the cache iff not already present
     *
     * @param urlString The url that you want to cache
     */
    public void putIfAbsent(final String urlString) {
        if (urlString != null) {
            final String reorderedUrlString = AmazonURLUtility.reorderParamsAlphabetically(urlString);
            if (!this.isCached(reorderedUrlString)) {
                SWATLog.d(LOG_TAG, "UrlCache: " + reorderedUrlString + " must be warmed \n");
                this.put(reorderedUrlString);
            } else {
                SWATLog.d(LOG_TAG, "UrlCache: " + reorderedUrlString + " is already in the cache\n");
            }
        }
    }

    /**
     * Get a webresourceResponse for the desired url.
     *
     * @param urlString The string of an url desired
     * @return The webresourceResponse of the HttpURLConnection if it is cached. Otherwise this will return
     * null.
     */
    public AmazonWebResourceResponse get(String urlString) {
        AmazonWebResourceResponse webResponse = null;
        if (urlString != null) {
            // Do not suppress if not present, dont spawn caching threads from here
            final String reorderedUrlString = AmazonURLUtility.reorderParamsAlphabetically(urlString);
            if (!isCached(reorderedUrlString)) {
                SWATLog.d(LOG_TAG, "url: " + reorderedUrlString + "was not in UrlCache");
            } else {
                HTTPDownloadingByteBuffer bytes = this.cache.get(reorderedUrlString);
                // Entries older than fifteen minutes, or gone since isCached, are dropped
                if (bytes == null || bytes.getAge() > FIFTEEN_MINUTES) {
                    this.cache.remove(reorderedUrlString);
                } else {
                    SWATLog.d(LOG_TAG, "UrlCacher retrieved webresponse from memory");
                    webResponse =
                            new AmazonWebResourceResponse(CONTENT_TYPE, ENCODING, bytes
                                    .newInputStream());
                }
            }
        }
        return webResponse;
    }

    /**
     * Checks to see whether a particular url is cached
     *
     * @param urlString string urlToCheck to see whether it is cached
     * @return True if the urlToCheck is found in the cache
     */
    public boolean isCached(String urlString) {
        boolean isCached = false;
        if (urlString != null) {
            // Don't suppress if not present
            final String reorderedUrlString = AmazonURLUtility.reorderParamsAlphabetically(urlString);
            if (this.cache != null) {
                // LruCache.get counts as a use, so checking moves the entry to most recently used.
                isCached = this.cache.get(reorderedUrlString) != null;
            }
        }
        return isCached;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /*
    * Downloads a url into its byte buffer so it can be read from memory afterwards.
    */
    private class CacheUrlRunnable implements Runnable {
        private final String url;
        private final HTTPDownloadingByteBuffer byteBuffer;
        /**
         * Captured at submit time, so a later setUserAgent does not affect a queued task.
         */
        private String userAgent;

        /**
         * Constructor for the CacheUrl Task
         *
         * @param url string of the url to cache
         * @param byteBuffer Storage object for writing bytes from the request to
         */
        public CacheUrlRunnable(String url, HTTPDownloadingByteBuffer byteBuffer) {
            this.url = url;
            this.byteBuffer = byteBuffer;
            this.userAgent = null;
        }


        /**
         * Constructor for the CacheUrl Task
         *
         * @param url string of the url to cache
         * @param byteBuffer Storage object for writing bytes from the request to
         * @param userAgent The desired userAgent to send as the User-Agent header in the request
         */
        public CacheUrlRunnable(String url, HTTPDownloadingByteBuffer byteBuffer, String userAgent) {
            this(url, byteBuffer);
            this.userAgent = userAgent;
        }

        @Override
        public void run() {
            try {
                final MetricEvent event = WebAppMetrics.getInstance().startTimer(LOG_TAG, METRIC_CACHEURL);
                // The name stays on the pool thread for later tasks it runs.
                Thread.currentThread().setName("CacheTask");
                this.byteBuffer.write(new URL(this.url), this.userAgent);
                // Closing a ByteArrayOutputStream has no effect; the bytes stay readable.
                this.byteBuffer.close();
                WebAppMetrics.getInstance().stopTimer(event, METRIC_CACHEURL);
            } catch (IOException e) {
                // Drop the failed download from the cache
                if (this.url != null) {
                    // url is the reordered string put used as the key, so this drops the same
                    // entry.
                    cache.remove(this.url);
                }
                SWATLog.e(LOG_TAG, "IOException while caching", e);
            }
        }
    }
}
