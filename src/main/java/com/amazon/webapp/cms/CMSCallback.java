package com.amazon.webapp.cms;

import android.net.Uri;

import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.VerbExtrasInterface;

/**
 * The main handler for CMS Operations.  This is where we would intercept calls
 * from CMS and handle them appropriately.
 *
 */
public interface CMSCallback {
    /**
     * The verb to execute.
     * @param sourceId which source to get verb from
     * @param libraryId which library in the source this was specifically from
     * @param itemId the id of the object on which the verb will be executed
     * @param verb the verb to execute, eg "open", "explore", etc
     * @param verbExtras any {@link VerbExtrasInterface} for the callback
     * @return the result of executing the callback
     */
    Callback.Result execute(
            final Uri sourceId,
            final Uri libraryId,
            final String itemId,
            final String verb,
            final VerbExtrasInterface verbExtras);

    /**
     * Called from CMS when a new sync is requested, which is when CMS has notified
     * us that the source has been updated (changes to callbacks, entities, etc).
     *
     * @param sourceId the id of the source which is ready to update
     */
    void sync(final Uri sourceId);
}
