package com.amazon.webapp.cms;

import android.net.Uri;

import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.Callback.Result;
import com.amazon.kindle.cms.api.VerbExtrasInterface;
import com.amazon.webapp.prototypeobjects.ActionConstants;

/**
 * Since most {@link CMSWorker} implementations will not need to handle all
 * verbs, this abstract class is to facilitate and encourage implementations to
 * be directed to only what verbs they truly need to handle.
 *
 */
public abstract class AbstractCMSWorker implements CMSWorker {
    /**
     * Dispatches on exact, case-sensitive verb strings. A null or unrecognised verb falls through
     * to NotImplemented rather than throwing, because equals is always called on the literal.
     * Subclasses normally override only the per-verb hooks below, not this method.
     */
    @Override
    public Result handleCMSVerb(
            final Uri sourceId,
            final Uri libraryId,
            final String itemId,
            final String verb,
            final VerbExtrasInterface verbExtras) {

        Result result;
        if (ActionConstants.VERB_ARCHIVE.equals(verb)) {
            result =
                handleCMSArchiveVerb(sourceId, libraryId, itemId, verbExtras);
        } else if (ActionConstants.VERB_CANCEL_DOWNLOAD.equals(verb)) {
            result =
                handleCMSCancelDownloadVerb(sourceId, libraryId, itemId,
                    verbExtras);
        } else if (ActionConstants.VERB_DELETE.equals(verb)) {
            result =
                handleCMSDeleteVerb(sourceId, libraryId, itemId, verbExtras);
        } else if (ActionConstants.VERB_DOWNLOAD.equals(verb)) {
            result =
                handleCMSDownloadVerb(sourceId, libraryId, itemId, verbExtras);
        } else if (ActionConstants.VERB_EXPLORE.equals(verb)) {
            result =
                handleCMSExploreVerb(sourceId, libraryId, itemId, verbExtras);
        } else if ("verb".equals(verb)) {
            result =
                handleCMSExtraVerb(sourceId, libraryId, itemId, verbExtras);
        } else if (ActionConstants.VERB_KEEP_ISSUE.equals(verb)) {
            result =
                handleCMSKeepIssueVerb(sourceId, libraryId, itemId, verbExtras);
        } else if (ActionConstants.VERB_OPEN.equals(verb)) {
            result =
                handleCMSOpenVerb(sourceId, libraryId, itemId, verbExtras);
        } else if (ActionConstants.VERB_UNKEEP_ISSUE.equals(verb)) {
            result =
                handleCMSUnkeepIssueVerb(sourceId, libraryId, itemId, verbExtras);
        } else {
            // Unknown verbs get the same NotImplemented result as a known verb whose hook was not
            // overridden, so a caller cannot tell the two cases apart.
            result = Callback.Result.NotImplemented;
        }
        return result;
    }

    /**
     * Handler for verb Archive.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSArchiveVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        // Every hook defaults to NotImplemented, so a subclass overrides only the verbs it
        // supports and the rest report NotImplemented.
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb CancelDownload.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSCancelDownloadVerb(final Uri sourceId, final Uri libraryId,
            final String itemId, final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb Delete.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSDeleteVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb Download.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSDownloadVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb Explore.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSExploreVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb Extra.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSExtraVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb KeepIssue.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSKeepIssueVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb Open.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSOpenVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * Handler for verb UnkeepIssue.
     * @param sourceId the sourceId to operate in
     * @param libraryId  the library to operate in
     * @param itemId the itemId to operate on
     * @param verbExtras any incidental data
     * @return the result of executing the operation
     */
    protected Result handleCMSUnkeepIssueVerb(final Uri sourceId, final Uri libraryId, final String itemId,
            final VerbExtrasInterface verbExtras) {
        return  Result.NotImplemented;
    }

    /**
     * By default the callback registration is cleared on sync. BaseCMSLifecycleManager passes this
     * value straight into the CmsDAO registration.
     */
    @Override
    public boolean shouldClearOnSync() {
        return true;
    }

    /**
     * BaseCMSLifecycleManager registers against whatever this returns. A subclass that does not
     * override it is registered under a null source.
     */
    @Override
    public Uri getSourceUri() {
        return null;
    }

    /**
     * false means a full callback is registered and CMSHandler routes verbs here by library. true
     * registers only the source URI and adds no handler.
     */
    @Override
    public boolean registerUriOnly() {
        return false;
    }

}
