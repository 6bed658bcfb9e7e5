package com.amazon.kindlestore.widget.headerbar;

import amazon.widget.HeaderActionBar;

/**
 * The shown implementations hold parsed data and one lazily built pane. The expected order is
 * setFromJson, then updateContent, then attach. With no data, both updateContent and attach only
 * log an error.
 */
public interface AttachableRefinement {
    /**
     * Call this method once you have set the contents of your object, through {@link #setFromJson(String, int)} and you want to show it.
     * <p>
     * Attach can be called only once for the same object, you cannot re-add something that has been already added.
     * <p>
     * Note calling attach isn't enough to show the object on the screen, it has still to be selected from the UI.
     * 
     */
    void attach(HeaderActionBar actionBar);

    /**
     * Updates the attachable refinement so that it matches the latest data imported through {@link #setFromJson(String, int)}.
     * <p>
     * This must be called after the data have been loaded and before attaching it to the action bar.
     * 
     */
    void updateContent(HeaderActionBar actionBar);

    /**
     * Import the contents from a json string.<br>
     * If this is called after the refinement content has been added to the action bar {@link #updateContent(HeaderActionBar)} must be called to see it propagating to the UI.
     */
    void setFromJson(String json, int version);
}
