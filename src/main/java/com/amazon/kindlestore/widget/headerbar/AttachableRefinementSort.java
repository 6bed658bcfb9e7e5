/*
 * Keeps the sort options parsed from JSON and a single SortPane that shows them in the header
 * action bar and raises SortChanged events on selection. The caller sets data with setFromJson,
 * fills the pane with updateContent and then attaches it. attach adds the pane only while it has
 * no parent, so repeated calls are ignored. Without parsed options, updateContent and attach only
 * log an error.
 */
package com.amazon.kindlestore.widget.headerbar;

import amazon.widget.HeaderActionBar;
import amazon.widget.NavigationPane;

import com.amazon.kindlestore.widget.headerbar.model.SortOptions;
import com.amazon.kindlestore.widget.headerbar.views.SortPane;
import com.amazon.webapp.SWATLog;

public class AttachableRefinementSort implements AttachableRefinement {
    private static final String LOG_TAG = "SWAT-AtchRefSort";

    private SortOptions refinementSortList;

    private SortPane sortPane;

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(final HeaderActionBar actionBar) {
        if (refinementSortList != null) {
            final NavigationPane pane = getPane(actionBar);
            if (pane.getParent() == null) {
                // Read here rather than inside the runnable, so the title reflects the options
                // present when attach was called.
                final String title = refinementSortList.getTitle();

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
            SWATLog.e(LOG_TAG, "refinementSortList is null when trying to attach");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateContent(HeaderActionBar actionBar) {
        if (refinementSortList != null) {
            SortPane pane = getPane(actionBar);
            // Calling this again after attaching refreshes the pane already on screen, since
            // getPane returns the cached instance.
            pane.setRefinementItems(actionBar, refinementSortList.getSortOptions());
        } else {
            SWATLog.e(LOG_TAG, "refinementSortList is null when trying to update content");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFromJson(String json, int version) {
        refinementSortList = HeaderBarBuilder.buildSortOptions(json, version);
    }

    /**
     * Gets the sort list pane lazily.
     * 
     * @return The {@code SortPane}.
     */
    private SortPane getPane(HeaderActionBar actionBar) {
        if (sortPane == null) {
            sortPane = new SortPane(actionBar.getContext());

            sortPane.setChangeListener(new RefinementChangeListener(
                    RefineKindleStoreEvent.SortChanged, LOG_TAG));
        }

        return sortPane;
    }
}
