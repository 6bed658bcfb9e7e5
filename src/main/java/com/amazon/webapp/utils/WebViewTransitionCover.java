/*
 * Manages an opaque layout placed over a WebView's parent FrameLayout while pages change, together
 * with an optional loading spinner supplied by the caller. A factory inflates the plain or glow
 * layout, stores the spinner and its resources, and attaches the cover to the parent. obscureView
 * and revealView then toggle the cover and spinner. announceLoading reports loading to
 * accessibility services while the spinner is visible. setParent and removeFromParent move the
 * cover between parents, and the parent field tracks where it currently sits.
 */
package com.amazon.webapp.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;

/**
 * Class to provide control of the opaque cover to be placed over the webview while it is transitioning from page to page.
 */
public class WebViewTransitionCover {

    private final static String LOG_TAG = "SWAT-WVTC";

    public static WebViewTransitionCover createWebViewTransitionCoverWithGlow(FrameLayout parent, ProgressBar loadingSpinner, Resources spinnerResources) {
        WebViewTransitionCover result = new WebViewTransitionCover();
        result.initialize(parent, R.layout.store_html5_transition_cover_with_glow, loadingSpinner, spinnerResources);
        return result;
    }

    public static WebViewTransitionCover createWebViewTransitionCover(FrameLayout parent, ProgressBar loadingSpinner, Resources spinnerResources) {
        WebViewTransitionCover result = new WebViewTransitionCover();
        result.initialize(parent, R.layout.store_html5_transition_cover, loadingSpinner, spinnerResources);
        return result;
    }

    private void initialize(FrameLayout parent, int layoutResourceId, ProgressBar loadingSpinner, Resources spinnerResources) {
        // The layout is inflated with no root, so the new cover has no parent yet and setParent
        // below attaches it without a removal.
        cover = (RelativeLayout) View.inflate(parent.getContext(), layoutResourceId, null);
        this.loadingSpinner = loadingSpinner;
        this.spinnerResources = spinnerResources;
        setParent(parent);
    }

    /** The layout that is covering the webview while it is transitioning to a new site */
    private RelativeLayout cover;

    /** Progress spinner that can be shown over the cover at the discretion of the caller*/
    protected ProgressBar loadingSpinner;

    private Resources spinnerResources;

    private FrameLayout parent;

    public void setParent(FrameLayout parent) {
        // The removal goes through the stored parent field; the cover is then added so it fills
        // the new parent in both dimensions.
        if (cover.getParent() != null) {
            SWATLog.w(LOG_TAG, "Attempt to cover webview with a cover that already is set to cover a different webview");
            removeFromParent();
        }
        this.parent = parent;
        parent.addView(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void removeFromParent() {
        if (parent != null) {
            parent.removeView(cover);
            parent = null;
        }
    }

    public void obscureView() {
        SWATLog.d(LOG_TAG, "obscuring view; showing loading_spinner:" + loadingSpinner + " webViewTransitionCover:" + cover);
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }
        // Raising the cover in its parent's child order puts it above the WebView before it
        // becomes visible.
        cover.bringToFront();
        cover.setVisibility(View.VISIBLE);
    }

    public void announceLoading(StorefrontContext storefrontContext) {
        if (loadingSpinner != null && loadingSpinner.getVisibility() == View.VISIBLE) {
            // Any other storefront, including null, gets the newsstand wording; the window-state
            // event makes accessibility services read the new description.
            if (storefrontContext == StorefrontContext.BOOKSTORE) {
                loadingSpinner.setContentDescription(spinnerResources.getString(R.string.bookstore_loading));
            } else {
                loadingSpinner.setContentDescription(spinnerResources.getString(R.string.newsstand_loading));
            }
            loadingSpinner.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
    }

    public void revealView() {
        SWATLog.d(LOG_TAG, "revealing view");

        // GONE makes the cover take no layout space, while the spinner below is made INVISIBLE and
        // keeps its space.
        cover.setVisibility(View.GONE);
        hideSpinner();
    }

    public void hideSpinner() {
        SWATLog.d(LOG_TAG, "hiding loading_spinner:" + loadingSpinner);
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.INVISIBLE);
        }
    }
}
