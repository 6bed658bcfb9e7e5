/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.webkit.WebView;

/**
 * The engine behind an AmazonWebView.
 */
public interface AmazonWebViewDelegate {
    WebView getWebView();
}
