/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit.embedded;

import android.content.Context;
import android.os.Bundle;

import com.amazon.android.webkit.AmazonCacheManager;
import com.amazon.android.webkit.AmazonCookieManager;
import com.amazon.android.webkit.AmazonCookieSyncManager;
import com.amazon.android.webkit.AmazonWebKitFactory;
import com.amazon.android.webkit.AmazonWebStorage;
import com.amazon.android.webkit.AmazonWebView;
import com.amazon.android.webkit.AmazonWebViewDelegate;
import com.amazon.android.webkit.android.AndroidWebViewDelegate;

import java.util.List;

/**
 * The device's default factory; its web views run on android.webkit here.
 */
public class EmbeddedWebKitFactory extends AmazonWebKitFactory {
    private final AmazonCookieManager cookieManager = new AmazonCookieManager();
    private final AmazonCookieSyncManager cookieSyncManager = new AmazonCookieSyncManager();
    private AmazonCacheManager cacheManager;
    private AmazonWebStorage webStorage;

    @Override
    public boolean isRenderProcess(Context context) {
        return false;
    }

    @Override
    public void initialize(Context context, List<String> options) {
        cacheManager = new AmazonCacheManager(context);
        webStorage = new AmazonWebStorage(cacheManager);
    }

    @Override
    public void warmUp(Context context, List<String> options) {
    }

    @Override
    public void setRenderingStatsEnabled(boolean enabled) {
    }

    @Override
    public WebKitCapabilities getWebKitCapabilities() {
        return new WebKitCapabilities() {
            @Override
            public boolean isDeveloperToolsSupported() {
                return false;
            }
        };
    }

    @Override
    public void enableDeveloperToolsUnix(String socketName) {
        throw new UnsupportedOperationException("no developer tools");
    }

    @Override
    public AmazonWebViewDelegate createWebViewDelegate(AmazonWebView view, int style, boolean privateBrowsing,
            Bundle extras) {
        return new AndroidWebViewDelegate(view.getContext());
    }

    @Override
    public AmazonCookieManager getCookieManager() {
        return cookieManager;
    }

    @Override
    public AmazonCookieSyncManager getCookieSyncManager() {
        return cookieSyncManager;
    }

    @Override
    public AmazonCacheManager getCacheManager() {
        return cacheManager;
    }

    @Override
    public AmazonWebStorage getWebStorage() {
        return webStorage;
    }
}
