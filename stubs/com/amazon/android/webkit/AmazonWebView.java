/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view around the android.webkit.WebView that its delegate holds.
 */
public class AmazonWebView extends FrameLayout {
    private AmazonWebViewDelegate delegate;
    private AmazonWebSettings settings;
    private final List<String> scripts = new ArrayList<String>();

    public AmazonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewDelegate(AmazonWebViewDelegate delegate) {
        this.delegate = delegate;
        WebView webView = delegate.getWebView();
        settings = new AmazonWebSettings(webView.getSettings());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private WebView webView() {
        return delegate.getWebView();
    }

    public void setWebViewClient(final AmazonWebViewClient client) {
        webView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(AmazonWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(AmazonWebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(AmazonWebView.this, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                AmazonWebResourceResponse response =
                        client.shouldInterceptRequest(AmazonWebView.this, request.getUrl().toString());
                return response == null ? null
                        : new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
            }
        });
    }

    public void setWebChromeClient(final AmazonWebChromeClient client) {
        webView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                return client.onConsoleMessage(new AmazonConsoleMessage(message.message(), message.sourceId(),
                        message.lineNumber(), AmazonConsoleMessage.MessageLevel.valueOf(message.messageLevel().name())));
            }
        });
    }

    public AmazonWebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView().addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        webView().removeJavascriptInterface(name);
    }

    /**
     * A javascript: URL runs its script in the page, which keeps its URL; this stand-in runs no
     * JavaScript, so it keeps each script in order.
     */
    public void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            scripts.add(url.substring("javascript:".length()));
            webView().evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            webView().loadUrl(url);
        }
    }

    /** @return the scripts run in the page so far */
    public List<String> getScripts() {
        return new ArrayList<String>(scripts);
    }

    public String getUrl() {
        return webView().getUrl();
    }

    public String getTitle() {
        return webView().getTitle();
    }

    public void stopLoading() {
        webView().stopLoading();
    }

    public void clearCache(boolean includeDiskFiles) {
        webView().clearCache(includeDiskFiles);
    }

    public void clearView() {
        webView().loadUrl("about:blank");
    }

    /** Frees what the engine holds for the page, the scripts kept here too. */
    public void freeMemory() {
        webView().freeMemory();
        scripts.clear();
    }

    public void onPause() {
        webView().onPause();
    }

    public void onResume() {
        webView().onResume();
    }

    public void pauseTimers() {
        webView().pauseTimers();
    }

    public void resumeTimers() {
        webView().resumeTimers();
    }

    public void destroy() {
        webView().destroy();
    }
}
