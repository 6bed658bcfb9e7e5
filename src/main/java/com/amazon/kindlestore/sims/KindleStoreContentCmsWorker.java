/*
 * Handles content-management "open" and "explore" verbs on library items by turning the item id
 * into a store activity launch. Both verb handlers read an intent URI and a fluidity metric name
 * from string resources and pass them to launchStoreFromItemId. That method parses the id with
 * CMSBookID, adds the ASIN and storefront context as query parameters, stamps the metric time and
 * starts the activity. Any exception along that path becomes Callback.Result.Failure plus a
 * per-verb failure counter.
 */
package com.amazon.kindlestore.sims;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.kindle.cms.api.BookItem;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.VerbExtrasInterface;
import com.amazon.kindlestore.KindleStoreIntent;
import com.amazon.kindlestore.utils.CMSBookID;
import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.cms.AbstractCMSWorker;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.net.URISyntaxException;

public class KindleStoreContentCmsWorker extends AbstractCMSWorker {
    private static final String LOG_TAG = "SWAT-KSCntCMSWrkr";

    private static final String METRIC_OPEN_MLT_ITEM_FAILED = "openToMltItemFailed";
    private static final String METRIC_OPEN_EXPLORE_ITEM_FAILED = "openToExploreItemFailed";

    /**
     * Process-wide single instance, created lazily by getInstance.
     */
    private static KindleStoreContentCmsWorker instance = null;

    /**
     * Library URIs this worker reports through getHandledLibraryUris.
     */
    private static final Uri[] handledUris = { BookItem.getLibraryUri(), Uri.parse("kindle.content.similarity") };

    private final Context context;

    private KindleStoreContentCmsWorker(final Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one worker; the context from the first
     * call is kept and later contexts are ignored.
     */
    public static synchronized KindleStoreContentCmsWorker getInstance(final Context context) {
        if (instance == null) {
            instance = new KindleStoreContentCmsWorker(context);
        }
        return instance;
    }

    /**
     * Any exception from launchStoreFromItemId, checked or unchecked, is caught here, so the
     * caller only ever sees Success or Failure.
     */
    @Override
    protected Callback.Result handleCMSOpenVerb(final Uri sourceUri, final Uri libraryUri, final String itemId,
            final VerbExtrasInterface extras) {
        SWATLog.i(LOG_TAG,
                String.format("Handling open CMS verb: sourceUri:%s, itemId:%s", sourceUri, itemId));

        String intentUriString = context.getString(R.string.cms_open_intent_uri);
        String fluidityEvent = context.getString(R.string.cms_open_fluidity_metric);

        Callback.Result result;
        try {
            launchStoreFromItemId(itemId, intentUriString, fluidityEvent);
            result = Callback.Result.Success;
        }
        catch (Exception e) {
            SWATLog.e(LOG_TAG, "Error starting activity:" + intentUriString, e);
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_OPEN_MLT_ITEM_FAILED);
            result = Callback.Result.Failure;
        }
        return result;
    }

    /**
     * Same flow as handleCMSOpenVerb but with the explore resources and the explore failure
     * counter.
     */
    @Override
    protected Callback.Result handleCMSExploreVerb(final Uri sourceUri, final Uri libraryUri, final String itemId,
            final VerbExtrasInterface extras) {
        SWATLog.i(LOG_TAG,
                String.format("Handling open CMS verb: sourceUri:%s, itemId:%s", sourceUri, itemId));

        String intentUriString = context.getString(R.string.cms_explore_intent_uri);
        String fluidityEvent = context.getString(R.string.cms_explore_fluidity_metric);

        Callback.Result result;
        try {
            launchStoreFromItemId(itemId, intentUriString, fluidityEvent);
            result = Callback.Result.Success;
        }
        catch (Exception e) {
            SWATLog.e(LOG_TAG, "Error starting activity:" + intentUriString, e);
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_OPEN_EXPLORE_ITEM_FAILED);
            result = Callback.Result.Failure;
        }
        return result;
    }

    /**
     * parseReaderBookIDForAsin returns null when the id has too few parts, e.g. "AMZNID0/B00X" has
     * two tokens, so bookId.getAsin() throws NullPointerException, which the calling verb handler
     * turns into Failure.
     */
    private void launchStoreFromItemId(final String itemId, final String intentUri, final String fluidityEvent)
            throws URISyntaxException,
            ActivityNotFoundException,
            KindleStoreUrlGenerationException {
        Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        KindleStoreIntent.Builder intentBuilder = new KindleStoreIntent.Builder(intent);
        CMSBookID bookId = CMSBookID.parseReaderBookIDForAsin(itemId);
        intentBuilder.addQueryParameter("asin", bookId.getAsin());
        intentBuilder.addQueryParameter("storefront-context", bookId.getStorefrontContext());
        // The timestamp is taken just before startActivity, so it marks the launch moment for the
        // fluidity event.
        intentBuilder.setFluidityMetric(fluidityEvent, System.currentTimeMillis());
        context.startActivity(intentBuilder.toIntent());
    }

    @Override
    public Uri[] getHandledLibraryUris() {
        return handledUris;
    }
}
