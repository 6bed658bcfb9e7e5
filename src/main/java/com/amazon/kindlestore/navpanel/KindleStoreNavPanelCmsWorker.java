/*
 * Singleton CMS worker that turns navigation panel data from KindleStoreNavPanelDAO into CMS
 * add-item operations for the bookstore and newsstand contexts, and answers "open" verbs from the
 * library by starting an activity. The asynchronous path submits a task to the shared thread pool,
 * which asks the DAO for local and/or network data; the DAO calls back a DataEventListener, which
 * converts the model, hands the operations and priority to the CmsOperationsListener and then asks
 * the UI update handler to refresh. createNavPanelRequests does the same conversion synchronously
 * on the caller's thread. A model that builds into action items is also saved as backup data
 * through the DAO.
 */
package com.amazon.kindlestore.navpanel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.kindle.cms.api.ActionItem;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Update;
import com.amazon.kindle.cms.api.VerbExtrasInterface;
import com.amazon.kindlestore.KindleStoreIntent;
import com.amazon.kindlestore.KindleStoreUIUpdateHandler;
import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.server.ExternalServiceDAO;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.cms.AbstractCMSWorker;
import com.amazon.webapp.cms.CMSServerOperation;
import com.amazon.webapp.cms.CmsOperationsListener;
import com.amazon.webapp.cms.QueuePriority;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.navpanel.KindleStoreNavPanelBuilder;
import com.amazon.webapp.utils.StringUtils;
import com.amazon.webapp.utils.exception.NavPanelBuilderException;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/*
 * Navigation panel CMS worker for KindleStore
 */
public class KindleStoreNavPanelCmsWorker extends AbstractCMSWorker {

    /**
     * Selects which DAO source the background task reads; LOCAL_THEN_NETWORK runs the local fetch
     * first and then the network fetch, in sequence on the same pool thread.
     */
    public enum FetchType {
        NETWORK,
        LOCAL,
        LOCAL_THEN_NETWORK
    }

    private static final String LOG_TAG = "SWAT-KS-NPWorker";
    private static final String NAV_PANEL_DATA_BACKUP_FAILED = "navPanelDataBackupFailed";
    private static final String NAV_PANEL_CREATION_FAILED_METRIC = "navPanelCreationFailed";
    private static final String EXTERNAL_CONTEXT = "external";

    /**
     * Created lazily by getInstance; it keeps the Context from the first call, and later calls
     * ignore the context they pass.
     */
    private static KindleStoreNavPanelCmsWorker instance = null;
    /**
     * Only the library URI is handled, and the same array instance is returned on every call.
     */
    private static Uri [] handledUris = { ActionItem.getLibraryUri() };

    private final boolean CMS_CLEAR_ON_SYNC = true;
    /**
     * Parsed from a string resource in the constructor; every add operation carries it as its
     * source URI and getSourceUri returns it.
     */
    private final Uri CMS_SOURCE_URI;
    private final Context context;
    private final KindleStoreNavPanelDAO kindleStoreNavPanelDAO;
    /**
     * Shared application pool; work submitted by createNavPanelRequestsEvents runs here, off the
     * caller's thread.
     */
    private final ExecutorService threadPool;

    @Override
    public Uri [] getHandledLibraryUris() {
        return handledUris;
    }

    /**
     * Synchronous path: the model is converted directly, with no CmsOperationsListener or UI
     * update handler involved, though a successful build still saves backup data.
     */
    public List< CMSServerOperation> createNavPanelRequests() {
        NavPanelResponse model = kindleStoreNavPanelDAO.fetchNavPanelData();
        return processNavPanelDataEventModel(model);
    }

    /**
     * Returns the pool's Future so callers can wait for or cancel the fetch; results themselves
     * reach the handler only through the DAO callbacks.
     */
    public Future<?> createNavPanelRequestsEvents(final CmsOperationsListener handler, final FetchType fetchType,
            final QueuePriority priority) {

        SWATLog.d(LOG_TAG, "Creating nav panel requests events");
        Future<?> future = threadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (FetchType.LOCAL == fetchType
                        || FetchType.LOCAL_THEN_NETWORK == fetchType) {
                    fetchActionItems(handler, true, priority);
                }
                if (FetchType.NETWORK == fetchType
                        || FetchType.LOCAL_THEN_NETWORK == fetchType) {
                    // Only the network branch sets up the shared service DAO's base request before
                    // fetching; the local branch skips it.
                    ExternalServiceDAO dao = ExternalServiceDAO.getInstance(KindleStoreNavPanelCmsWorker.this.context);
                    dao.setupBaseRequest();
                    fetchActionItems(handler, false, priority);
                }
            }
        });

        return future;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized KindleStoreNavPanelCmsWorker getInstance( Context context ) {
        if ( instance == null ) {
            instance = new KindleStoreNavPanelCmsWorker( context );
        }
        return instance;
    }

    private KindleStoreNavPanelCmsWorker(Context context) {
        kindleStoreNavPanelDAO = KindleStoreNavPanelDAO.getInstance(context);
        threadPool = SWATApplication.getThreadPool();
        this.context = context;
        CMS_SOURCE_URI = Uri.parse( context.getString(R.string.cms_source_uri_nav_panel) );
    }

    /**
     * Binds one CMS handler and priority to a fetch; each model the DAO delivers is converted for
     * both store contexts and passed on with that priority.
     */
    private class DataEventListener implements NavPanelDataEventListener {
        private CmsOperationsListener cmsHandler;
        private QueuePriority priority;

        public DataEventListener( CmsOperationsListener cmsHandler, QueuePriority priority ) {
            this.cmsHandler = cmsHandler;
            this.priority = priority;
        }

        @Override
        public void onNavPanelDataEvent( NavPanelResponse model ) {
            cmsHandler.onCmsDataEvent( processNavPanelDataEventModel( model ), priority );
            // The store on screen shows the new data once the library has it.
            KindleStoreUIUpdateHandler uiHandler = ((SWATApplication) context.getApplicationContext()).getUIUpdateHandler();
            // Without a UI handler only the CMS listener receives the data.
            if (uiHandler != null) {
                uiHandler.onNavPanelUpdate();
            }
        }
    }

    /**
     * Only the "open" verb is handled, and a null id fails. The id is split on '|' into a type and
     * a payload: type "external" opens the payload as an intent URI or a viewable URI, and any
     * other type is looked up as a storefront context whose payload holds query parameters.
     */
    @Override
    public Callback.Result handleCMSVerb(Uri sourceUri, Uri libraryUri, String id, String verb, VerbExtrasInterface verbExtras) {
        Callback.Result result;
        if (!"open".equals(verb)) {
            result = Callback.Result.NotImplemented;
        } else if (id == null) {
            // If the ID wasn't set, there's not much we can do to react.
            result = Callback.Result.Failure;
        } else {
            Intent intentToStartActivity = null;
            // StringTokenizer skips empty tokens, so "|x" gives type "x" with no payload, and any
            // tokens after the second are ignored.
            StringTokenizer tokenizer = new StringTokenizer(id, "|");
            String uriType = null;
            String uriString = null;
            if ( tokenizer.hasMoreTokens() ) {
                uriType = tokenizer.nextToken();
            }
            if ( tokenizer.hasMoreTokens() ) {
                uriString = tokenizer.nextToken();
            }
            if( EXTERNAL_CONTEXT.equals(uriType)) {
                // A missing payload leaves the intent null, which ends as Failure below.
                if (uriString != null) {
                    if (uriString.startsWith("intent")) {
                        SWATLog.i(LOG_TAG, "Handling CMS callback as an external intent");
                        try {
                            // The parsed intent is made browsable and stripped of its explicit
                            // component, selector and URI grant flags, so Android resolves it
                            // implicitly by its action and data.
                            intentToStartActivity = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
                            intentToStartActivity.addCategory(Intent.CATEGORY_BROWSABLE);
                            intentToStartActivity.setComponent(null);
                            intentToStartActivity.setSelector(null);
                            intentToStartActivity.setFlags(intentToStartActivity.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        }
                        catch (URISyntaxException e) {
                            SWATLog.e(LOG_TAG, "The external URI passed in has an invalid syntax: " + uriString);
                            // Exit early with a failure.
                            return Callback.Result.Failure;
                        }
                    } else {
                        // treat as a url open
                        SWATLog.i(LOG_TAG, "Handling CMS callback as an open to the browser");
                        // Any other external payload is parsed as a URI and opened with
                        // ACTION_VIEW.
                        intentToStartActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                    }
                }
            } else {
                StorefrontContext storefrontContext = StorefrontContext.fromContext(uriType);
                // When fromContext returns null the intent stays null and the call fails below.
                if (null != storefrontContext) {
                    SWATLog.i(LOG_TAG, "Handling CMS callback as opening to the Kindle Store");
                    String destination = storefrontContext.toString();

                    KindleStoreIntent.Builder ksIntentBuilder = new KindleStoreIntent.Builder();
                    ksIntentBuilder.setDestination(destination);
                    // Example: with payload "action=browse&x=1" the flow name becomes
                    // "OpenFromNavPanelTo" plus the capitalized destination plus "Browse", and
                    // both pairs are added as query parameters.
                    String flowName = "OpenFromNavPanelTo" + StringUtils.capitalize(destination);

                    if (null != uriString) {
                        for (String queryParam : uriString.split("&")) {
                            String[] queryParamPair = queryParam.split("=");
                            // Pairs without exactly one '=' are logged and skipped, such as "flag"
                            // or "a=b=c"; values are passed on without decoding.
                            if (2 != queryParamPair.length) {
                                SWATLog.w(LOG_TAG, String.format("Unbalanced param pair: %s, skipping", queryParam));
                                continue;
                            }
                            String query = queryParamPair[0];
                            String value = queryParamPair[1];
                            // The action value also names the flow, but it is still added as a
                            // query parameter below.
                            if ("action".equals(query)) {
                                flowName += StringUtils.capitalize(value);
                            }
                            ksIntentBuilder.addQueryParameter(query, value);
                        }
                    }
                    // add the timestamp
                    if (null != verbExtras) {
                        // The fluidity metric is set only when verb extras are present, timed from
                        // their start time.
                        ksIntentBuilder.setFluidityMetric(flowName, verbExtras.getStartTime());
                    }
                    intentToStartActivity = ksIntentBuilder.toIntent();
                }
            }
            if (intentToStartActivity != null) {
                // Android requires NEW_TASK when an activity is started from a Context that is not
                // an activity, and the stored context may be any Context.
                intentToStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentToStartActivity);
                result = Callback.Result.Success;
            } else {
                // Reached for an external type without a payload and for an unrecognised
                // storefront type.
                SWATLog.w(LOG_TAG, String.format("Id not parseable, no-op. sourceUri:%s, libraryUri:%s, itemId:%s, verb:%s", sourceUri, libraryUri, id, verb));
                result = Callback.Result.Failure;
            }
        }
        return result;
    }

    /**
     * Each operation writes one action item through the CMS updater; it reads no data from the
     * server argument.
     */
    private class KindleStoreLeftPanelAddRequest implements CMSServerOperation {

        private final ActionItem addItem;
        private final Uri sourceUri;

        public KindleStoreLeftPanelAddRequest(ActionItem addItem, Uri sourceUri) {
            this.addItem = addItem;
            this.sourceUri = sourceUri;
        }

        @Override
        public void execute( Update updater, CMSServer cmsServer) throws CommunicationException {

            updater.updateItem(addItem);

            SWATLog.d(LOG_TAG, "Added left panel navigation item: " + addItem.getId());
        }

        @Override
        public Uri getSourceUri() {
            return sourceUri;
        }
    }

    /**
     * A fresh listener is created for each fetch, so with LOCAL_THEN_NETWORK the handler can be
     * called twice, once per source.
     */
    private void fetchActionItems( final CmsOperationsListener cmsHandler, boolean useLocal , QueuePriority priority) {
        SWATLog.d(LOG_TAG, "Fetching action items");
        DataEventListener listener = new DataEventListener( cmsHandler, priority );
        if( useLocal ) {
            kindleStoreNavPanelDAO.fetchLocalNavPanelDataEvents( listener );
        } else {
            kindleStoreNavPanelDAO.fetchNavPanelDataEvents( listener );
        }
    }

    /**
     * One add operation per action item, in list order; an empty list gives no operations.
     */
    private List<CMSServerOperation> buildNavPanelRequests(List<ActionItem> actionItemList) {
        List<CMSServerOperation> result = new LinkedList<CMSServerOperation>();
        for (ActionItem currentActionItem : actionItemList) {
            result.add(new KindleStoreLeftPanelAddRequest(currentActionItem, CMS_SOURCE_URI));
        }
        return result;
    }

    /**
     * A null model yields an empty list. Otherwise bookstore operations come before newsstand
     * ones, and because each per-store call saves the backup itself, one model can be saved twice.
     */
    private List< CMSServerOperation> processNavPanelDataEventModel(
            NavPanelResponse model) {
        List< CMSServerOperation> requests = new LinkedList< CMSServerOperation>();
        if( model != null ) {
            requests.addAll( processNavPanelDataEventModel( StorefrontContext.BOOKSTORE, model ) );
            requests.addAll( processNavPanelDataEventModel( StorefrontContext.NEWSSTAND, model ) );
        }
        SWATLog.i(LOG_TAG, "Nav Panel CMS Operations added: " + requests.size());
        return requests;
    }

    /**
     * Calls for building the ActionItem from the
     * response from KindleStoreNavPanelDAO
     *
     * @param context The Storefront context.
     *
     * @return List of operations returned by the left nav panel builders.
     */
    private List< CMSServerOperation> processNavPanelDataEventModel( StorefrontContext context, NavPanelResponse model )
    {
        // Null stays when the model is null or the builder throws; both cases end as an empty
        // operation list with no backup saved.
        List<ActionItem> actionItems = null;
        try {
            if (model != null) {
                actionItems = KindleStoreNavPanelBuilder.buildActionItemsForStore(context, model);
            }
        } catch (NavPanelBuilderException ne) {
            // A builder failure is logged and counted, then treated like having no items rather
            // than being rethrown.
            SWATLog.e(LOG_TAG, "Exception while building nav panel action items", ne);
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, NAV_PANEL_CREATION_FAILED_METRIC);
        }

        if (null == actionItems) {
            actionItems = Collections.emptyList();
            SWATLog.w(LOG_TAG, "No action items were found for left panel");
        }
        else {
            // Save the backup data
            boolean savedBackupDataSuccess = kindleStoreNavPanelDAO.saveBackupData(model);

            // A failed backup save only increments a metric; the operations built are still
            // returned.
            if ( !savedBackupDataSuccess ) {
                WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, NAV_PANEL_DATA_BACKUP_FAILED);
            }
        }
        return buildNavPanelRequests(actionItems);
    }

    @Override
    public boolean shouldClearOnSync() {
        return CMS_CLEAR_ON_SYNC;
    }

    @Override
    public Uri getSourceUri() {
        return CMS_SOURCE_URI;
    }
}
