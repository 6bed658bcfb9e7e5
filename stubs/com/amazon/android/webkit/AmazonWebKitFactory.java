/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public abstract class AmazonWebKitFactory {
    /** What the engine can do. */
    public interface WebKitCapabilities {
        boolean isDeveloperToolsSupported();
    }

    public abstract boolean isRenderProcess(Context context);

    public abstract void initialize(Context context, List<String> options);

    public abstract void warmUp(Context context, List<String> options);

    public abstract void setRenderingStatsEnabled(boolean enabled);

    public abstract WebKitCapabilities getWebKitCapabilities();

    public abstract void enableDeveloperToolsUnix(String socketName);

    public abstract AmazonWebViewDelegate createWebViewDelegate(AmazonWebView view, int style, boolean privateBrowsing,
            Bundle extras);

    public abstract AmazonCookieManager getCookieManager();

    public abstract AmazonCookieSyncManager getCookieSyncManager();

    public abstract AmazonCacheManager getCacheManager();

    public abstract AmazonWebStorage getWebStorage();
}
