/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import android.webkit.CookieManager;

public class AmazonCookieManager {
    private CookieManager cookies() {
        return CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        cookies().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        cookies().setCookie(url, value);
    }

    public String getCookie(String url) {
        return cookies().getCookie(url);
    }

    public boolean hasCookies() {
        return cookies().hasCookies();
    }

    public void removeAllCookie() {
        cookies().removeAllCookies(null);
    }
}
