package com.amazon.webviewwarmer;

import android.content.Context;

/**
 * Decides whether we should prefetch when MEDIUM triggers are received.
 */
public interface MediumPrefetchChecker {

    /**
     * Check whether we should refresh based on internal criteria
     *
     * @param context
     *        Android <code>Context</code>
     * @return
     *        Whether or not the warmer advisor should prefetch or not
     */
    boolean shouldRefresh(Context context);
}
