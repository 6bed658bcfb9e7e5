/*
 * Lets the cacher answer resource requests before the network. It also records two volatile fields
 * that any thread can read: the last page URL started and the latest redirect target found in a
 * started URL.
 */
package com.amazon.webapp.webview;

import android.graphics.Bitmap;

import com.amazon.android.webkit.AmazonWebResourceResponse;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewClient;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.cachetrigger.UrlCacher;
import com.amazon.webapp.utils.AmazonURLUtility;

/**
 * Web view client of the store: serves cached responses and notes the pages started and the
 * target of a redirect page.
 */
public class SWATWebViewClient extends AmazonWebViewClient {
    private final String logTag;
    private final UrlCacher urlCacher;
    /**
     * Both URL fields are written on the web view's callbacks and read through the getters, so
     * they are volatile to make each write visible to other threads.
     */
    private volatile String lastUrlStarted;
    private volatile String redirectUrl;

    public SWATWebViewClient(String logTag, UrlCacher urlCacher) {
        this.logTag = logTag;
        this.urlCacher = urlCacher;
    }

    @Override
    public void onPageStarted(AmazonWebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        lastUrlStarted = url;
        // A started URL without a redirect target leaves the earlier redirectUrl in place; only
        // resetRedirectUrl clears it.
        final String redirect = AmazonURLUtility.extractRedirectURL(url);
        if (redirect != null) {
            redirectUrl = redirect;
        }
    }

    @Override
    public void onPageFinished(AmazonWebView webView, String url) {
        super.onPageFinished(webView, url);
        SWATLog.d(logTag, "Page finished");
    }

    @Override
    public AmazonWebResourceResponse shouldInterceptRequest(AmazonWebView webView, String url) {
        // Returning null lets the web view load the URL normally, and with no cacher every request
        // goes to the network.
        return urlCacher != null ? urlCacher.get(url) : null;
    }

    public void resetRedirectUrl() {
        redirectUrl = null;
    }

    public String getLastUrlStarted() {
        return lastUrlStarted;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
