/*
 * Holds the category refinement data parsed from JSON and the single pane that shows it in the
 * header action bar. setFromJson replaces the parsed model, updateContent pushes the model's
 * parent and child nodes into the pane, and attach posts the pane into the bar's refine content.
 * The pane is built on first use and then reused, so updates made after attaching reach the view
 * already shown. When the model is null (never set, or the builder returned null), updateContent
 * and attach only log an error.
 */
package com.amazon.kindlestore.widget.headerbar;

import amazon.widget.CategoryList;
import amazon.widget.HeaderActionBar;

import android.content.Context;

import com.amazon.kindlestore.widget.headerbar.model.Categories;
import com.amazon.kindlestore.widget.headerbar.views.CategoryListPane;
import com.amazon.webapp.SWATLog;

public class AttachableRefinementCategory implements AttachableRefinement {
    private static final String LOG_TAG = "SWAT-AtchRefCategory";

    private Categories refinementCategoryList;

    private CategoryListPane categoryListPane;

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(final HeaderActionBar actionBar) {
        if (refinementCategoryList != null) {
            final CategoryList pane = getPane(actionBar.getContext());
            // A non-null parent means the pane is already in a view hierarchy, which is how a
            // repeated attach is detected. The title is read here, so the posted runnable does not
            // pick up a later setFromJson.
            if (pane.getParent() == null) {
                final String title = refinementCategoryList.getTitle();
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
            SWATLog.e(LOG_TAG, "refinementCategoryList is null when trying to attach");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateContent(HeaderActionBar actionBar) {
        if (refinementCategoryList != null) {
            CategoryListPane pane = getPane(actionBar.getContext());
            pane.setParentCategories(actionBar, refinementCategoryList.getParentNodes());
            pane.setChildrenCategories(actionBar, refinementCategoryList.getChildrenNodes());
        } else {
            SWATLog.e(LOG_TAG, "refinementCategoryList is null when trying to update content");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFromJson(String json, int version) {
        refinementCategoryList = HeaderBarBuilder.buildCategories(json, version);
    }

    /**
     * Gets the category list pane lazily.
     * 
     * @param context The context to use to build the CategoryListPane if it doesn't already exist.
     * @return The {@code CategoryListPane}.
     */
    private CategoryListPane getPane(Context context) {
        if (categoryListPane == null) {
            categoryListPane = new CategoryListPane(context);

            categoryListPane
                    .setChangeListener(new RefinementChangeListener(
                            RefineKindleStoreEvent.CategoryChanged, LOG_TAG));
        }

        return categoryListPane;
    }
}
