package com.amazon.webapp.jscommunication;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.amazon.webapp.BaseWebAppComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Javascript interface exposing the timestamp of the last resume.
 *
 */
public final class OnResumeTimestampJSInterface extends BaseWebAppComponent {

    private long onResumeTimestamp;
    private final List<String> JS_METHODS = new ArrayList<String>();

    /**
     * Required constructor.
     *
     * @param requestCode
     *            the request code set by the WebApp
     */
    public OnResumeTimestampJSInterface(final int requestCode) {

        JS_METHODS.add("getOnResumeTimestamp");
    }

    /**
     * Gets timestamp.
     *
     * @return the on resume timestamp
     */
    @JavascriptInterface
    public long getOnResumeTimestamp() {
        // Zero until setOnResumeTimestamp is first called.
        return onResumeTimestamp;
    }

    @Override
    public void handleResult(final int resultCode, final Intent data) {
    }
    /**
     * @param newTimestamp the new timestamp to set for the class
     */
    public void setOnResumeTimestamp(final long newTimestamp) {
        onResumeTimestamp = newTimestamp;
    }

    @Override
    public String getJavascriptInterfaceName() {
        return "nativehost_OnResumeTimestamp";
    }

    @Override
    public List<String> getJavascriptInterfaceMethods() {
        return JS_METHODS;
    }

}
