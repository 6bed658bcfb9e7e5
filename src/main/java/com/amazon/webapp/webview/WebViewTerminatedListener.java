/*
 * Callback for a view's termination, given the reason code.
 */
package com.amazon.webapp.webview;

public interface WebViewTerminatedListener {
    public void onWebViewTerminated(int reason);
}
