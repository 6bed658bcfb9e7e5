/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.webkit.WebSettings;

/**
 * Settings of one web view, handed on to its android.webkit.WebSettings.
 */
public class AmazonWebSettings {
    private final WebSettings settings;

    AmazonWebSettings(WebSettings settings) {
        this.settings = settings;
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }

    public void setTextZoom(int zoom) {
        settings.setTextZoom(zoom);
    }

    /** The application cache is gone from android.webkit; its setting has nothing to hand on to. */
    public void setAppCacheEnabled(boolean enabled) {
    }

    public void setAppCachePath(String path) {
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        settings.setUserAgentString(userAgent);
    }

    public void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }
}
