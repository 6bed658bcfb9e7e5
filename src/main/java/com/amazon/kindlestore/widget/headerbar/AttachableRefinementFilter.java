/*
 * Manages the filter refinement: the parsed Filters data and one lazily built FilterPane that
 * reports selections as FilterChanged events. setFromJson swaps in new data, updateContent copies
 * the filter items into the pane, and attach posts the pane into the action bar's refine content
 * under the list title. With a null model, updateContent and attach log an error and leave the bar
 * untouched.
 */
package com.amazon.kindlestore.widget.headerbar;

import amazon.widget.HeaderActionBar;
import amazon.widget.NavigationPane;

import com.amazon.kindlestore.widget.headerbar.model.Filters;
import com.amazon.kindlestore.widget.headerbar.views.FilterPane;
import com.amazon.webapp.SWATLog;

public class AttachableRefinementFilter implements AttachableRefinement {
    private static final String LOG_TAG = "SWAT-AtchRefFilter";

    private Filters refinementFilterList;

    private FilterPane filterPane;

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(final HeaderActionBar actionBar) {
        if (refinementFilterList != null) {
            final NavigationPane pane = getPane(actionBar);
            // A non-null parent marks the pane as already added, so a second attach only logs a
            // warning instead of adding the pane twice.
            if (pane.getParent() == null) {
                final String title = refinementFilterList.getTitle();

                actionBar.post(new Runnable() {

                    @Override
                    public void run() {
                        actionBar.addRefineContent(title, pane, false);
                    }
                });
            } else {
                // The content is already added and this is a
                // redundant call, ignore.
                SWATLog.w(LOG_TAG, "attach() called when already attached");
            }
        } else {
            SWATLog.e(LOG_TAG, "refinementFilterList is null when trying to attach");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateContent(HeaderActionBar actionBar) {
        if (refinementFilterList != null) {
            FilterPane pane = getPane(actionBar);
            pane.setRefinementItems(actionBar, refinementFilterList.getFilters());
        } else {
            SWATLog.e(LOG_TAG, "refinementFilterList is null when trying to update content");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFromJson(String json, int version) {
        refinementFilterList = HeaderBarBuilder.buildFilters(json, version);
    }

    /**
     * Gets the filter list pane lazily.
     * 
     * @return The {@code FilterPane}.
     */
    private FilterPane getPane(HeaderActionBar actionBar) {
        if (filterPane == null) {
            // Built once and cached, so the change listener is set a single time and every later
            // update or attach acts on the same view.
            filterPane = new FilterPane(actionBar.getContext());

            filterPane.setChangeListener(new RefinementChangeListener(
                    RefineKindleStoreEvent.FilterChanged, LOG_TAG));
        }

        return filterPane;
    }
}
