/*
 * Lets page JavaScript report that the application cache has finished. The event goes to the
 * WebView warmer service when an instance exists and is dropped otherwise.
 */
package com.amazon.webapp.webview;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webviewwarmer.WebViewWarmerService;

import java.util.ArrayList;
import java.util.List;

/**
 * App cache completion callback, exposed to JavaScript as
 * AppCacheCallback.onAppCacheComplete() and forwarded to the
 * WebView Warmer service if it is running.
 */
public class AppCacheCallback extends BaseWebAppComponent {

    public AppCacheCallback(int requestCode) {
        super();
        // The list field is already set at this point: Java runs field initializers after super()
        // returns and before the rest of the constructor body, even though the field is declared
        // below.
        JS_METHODS.add("onAppCacheComplete");
    }

    private final List<String> JS_METHODS = new ArrayList<String>();
    
    @Override
    public List<String> getJavascriptInterfaceMethods() {
        return JS_METHODS;
    }

    @Override
    public String getJavascriptInterfaceName() {
        return "AppCacheCallback";
    }

    @Override
    public void handleResult(int resultCode, Intent data) {
    }

    @JavascriptInterface
    public void onAppCacheComplete() {
    	WebViewWarmerService svc = WebViewWarmerService.getInstance();
    	if (null != svc) {
    		svc.onAppCacheComplete();
    	}
    }
}
