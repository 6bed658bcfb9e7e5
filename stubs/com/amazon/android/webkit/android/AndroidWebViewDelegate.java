/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit.android;

import android.content.Context;
import android.webkit.WebView;

import com.amazon.android.webkit.AmazonWebViewDelegate;

/**
 * The delegate that runs an android.webkit.WebView.
 */
public class AndroidWebViewDelegate implements AmazonWebViewDelegate {
    private final WebView webviewDelegate;

    public AndroidWebViewDelegate(Context context) {
        webviewDelegate = new WebView(context);
    }

    @Override
    public WebView getWebView() {
        return webviewDelegate;
    }
}
