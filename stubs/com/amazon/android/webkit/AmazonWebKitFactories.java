/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * It hands on to android.webkit.
 */
package com.amazon.android.webkit;

import com.amazon.android.webkit.embedded.EmbeddedWebKitFactory;

public class AmazonWebKitFactories {
    private static final AmazonWebKitFactory DEFAULT = new EmbeddedWebKitFactory();

    public static AmazonWebKitFactory getDefaultFactory() {
        return DEFAULT;
    }
}
