package com.amazon.kindlestore.widget.headerbar;

import amazon.widget.HeaderActionBar;

/**
 * The {@code RefinementManager} is the main class of the headerbar package. It is responsible for
 * integrating the JS API with the refinement widgets that will be shown on the action bar.
 * <p>
 * You have to add here all the three refinement list classes (and call the approptiate set method)
 * before attaching them to the View and the ActionBar.
 */
public class RefinementManager {
    // JSON versions passed to the refinement builders.
    private static final int CATEGORY_JSON_VERSION = 1;
    /**
     * Each version selects the entry that the builders take from the versioned JSON.
     */
    private static final int SORT_JSON_VERSION = 1;
    private static final int FILTER_JSON_VERSION = 1;

    /**
     * Created lazily on first use, so imports and attachAll can come in any order without null
     * checks.
     */
    private AttachableRefinement attachableCategory;
    private AttachableRefinement attachableSort;
    private AttachableRefinement attachableFilter;

    /**
     * Imports the list of categories from a json array.
     */
    public void importCategoryList(String jsonArray) {
        getCategoryManager().setFromJson(jsonArray, CATEGORY_JSON_VERSION);
    }

    /**
     * Imports the list of filters from a json array.
     */
    public void importFilterList(String jsonArray) {
        getFilterManager().setFromJson(jsonArray, FILTER_JSON_VERSION);
    }

    /**
     * Imports the list of sort options from a json array.
     */
    public void importSortList(String jsonArray) {
        getSortManager().setFromJson(jsonArray, SORT_JSON_VERSION);
    }

    /**
     * Attach all the above imported widgets list to the action bar, ie. the category, sort and filter lists.
     */
    public void attachAll(HeaderActionBar actionBar) {

        // Content is refreshed first, so each pane holds the latest imported data before it is
        // attached.
        getCategoryManager().updateContent(actionBar);
        getFilterManager().updateContent(actionBar);
        getSortManager().updateContent(actionBar);

        // If the action bar already has a refine menu popup, content is only refreshed and nothing
        // is added.
        if (!actionBar.hasRefineMenuPopup()) {
            // Each attach posts its add task in turn, so the queue runs category, then filter,
            // then sort.
            getCategoryManager().attach(actionBar);
            getFilterManager().attach(actionBar);
            getSortManager().attach(actionBar);
        }

    }

    /**
     * Detach all widgets from the action bar, ie. the category, sort and filter lists.
     */
    public void detachAll(final HeaderActionBar actionBar) {
        // Without a popup there is nothing to do.
        if (actionBar.hasRefineMenuPopup()) {
            // Posted to the action bar's queue, where the popup is hidden before the refine menus
            // are removed.
            actionBar.post(new Runnable() {
                @Override
                public void run() {
                    actionBar.hideRefineMenuPopup();
                    actionBar.removeRefineMenus();
                }
            });
        }
    }

    /**
     * Gets the attachable category used by this {@code RefinementManager}, creating it lazily.
     * 
     * @return The {@code AttachableRefinement} for categories used by this {@code Refinement Manager}.
     */
    private AttachableRefinement getCategoryManager() {
        if (attachableCategory == null) {
            attachableCategory = new AttachableRefinementCategory();
        }

        return attachableCategory;
    }

    /**
     * @return The {@code AttachableRefinement} for sort interacting with this {@code Refinement
     *         Manager}.
     */
    private AttachableRefinement getSortManager() {
        if (attachableSort == null) {
            attachableSort = new AttachableRefinementSort();
        }

        return attachableSort;
    }

    /**
     * @return The {@code AttachableRefinement} for filter interacting with this {@code Refinement
     *         Manager}.
     */
    private AttachableRefinement getFilterManager() {
        if (attachableFilter == null) {
            attachableFilter = new AttachableRefinementFilter();
        }

        return attachableFilter;
    }
}
