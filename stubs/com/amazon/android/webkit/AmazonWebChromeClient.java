/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

public class AmazonWebChromeClient {
    public void onWebViewTerminated(AmazonWebView view, int reason) {
    }

    public boolean onConsoleMessage(AmazonConsoleMessage consoleMessage) {
        return false;
    }
}
