package com.amazon.webapp.cms;

import android.net.Uri;

import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.VerbExtrasInterface;

/**
 * This class is used by {@link CMSHandler} to abstract out the work from
 * managing the callbacks. This encourages the ability for different libraries
 * to have their worker for another library if need be.
 *
 */
public interface CMSWorker {

    /**
     * Handle CMS Verb Call for the case where the source uri is registered
     * for a specific library. Any callbacks for the source uri will be routed
     * here.
     *
     * @param sourceId  the source id this operation relates to
     * @param libraryId the library that the callback mapped to
     * @param itemId    the target to execute the operation on
     * @param verb      the verb to handle, eg "open"
     * @param verbExtras if any are present, the contextual data to help with op
     * @return the result of executing the CMS verb
     */
    Callback.Result handleCMSVerb(
            final Uri sourceId, final Uri libraryId, final String itemId,
            final String verb, final VerbExtrasInterface verbExtras);

    /**
     * Return the library ids of the libraries the given instance of Handler will be
     * handling for the sourceUri its assigned to. There can be cases where one
     * sourceUri can have more then one {@link CMSWorker}
     *
     * @return if the given instance of handler needs to handle a specific library
     *         A <code>null</code> can be returned here to mean handle whatever
     */
    Uri[] getHandledLibraryUris();

    /**
     * Determines if the callback registration should be cleared on sync
     *
     * @return <code>true</code> to indicate the registration should be cleared on sync;
     *         <code>false</code> to indicate it should not be cleared.
     */
    boolean shouldClearOnSync();

    /**
     * Get the source uri which the registered handlers will operate upon
     * @return the source uri the callback is associated with
     */
    Uri getSourceUri();

    /**
     * When true, only the source uri will be registered for, and the library will be ignored for the callback
     * registration. A Callback Handler or method will not be registered.
     * @return if this should be registered with the source only and the library will not  have handlers routing
     *         against the library, they go to the one at the source level
     */
    boolean registerUriOnly();

}
