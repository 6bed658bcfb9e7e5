/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.graphics.Bitmap;

public class AmazonWebViewClient {
    public void onPageStarted(AmazonWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(AmazonWebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(AmazonWebView view, String url) {
        return false;
    }

    public AmazonWebResourceResponse shouldInterceptRequest(AmazonWebView view, String url) {
        return null;
    }
}
