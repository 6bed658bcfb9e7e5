/*
 * Exposes a JavaScript bridge named "nativehost_LIFECYCLE" whose one method, onATFLoaded, asks the
 * hosting store activity to set up its below-the-fold components.
 */
package com.amazon.kindlestore;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.amazon.webapp.BaseWebAppComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * An Interface class to forward the callback from JS onATFLoaded
 */
public class KindleStoreLifeCycleListener extends BaseWebAppComponent {
    private static final String LOG_TAG = "SWAT-LifeCycleListner";
    private static final String JS_INTERFACE_NAME = "LIFECYCLE";
    private final List<String> JS_METHODS = new ArrayList<String>();

    public KindleStoreLifeCycleListener(int actionId) {
        // Each instance fills its own method list, which getJavascriptInterfaceMethods returns as
        // is.
        JS_METHODS.add("onATFLoaded");
    }

    @Override
    public String getJavascriptInterfaceName() {
        return "nativehost_" + JS_INTERFACE_NAME;
    }

    @Override
    public List<String> getJavascriptInterfaceMethods() {
        return JS_METHODS;
    }

    @Override
    public void handleResult(int requestCode, Intent data) {

    }

    @JavascriptInterface
    public void onATFLoaded(String param) {
        // activity comes from BaseWebAppComponent; on Gen6 setupBTFComponents has an empty body.
        activity.setupBTFComponents();
    }
}
