package com.amazon.webapp.cms;

import android.content.Context;
import android.net.Uri;

import com.amazon.kindlestore.sims.KindleStoreContentCmsWorker;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Provides a way for the various capabilities in SWAT to have a generic way to interact
 * with CMS or other components that need to integrate with SWAT
 *
 * This base class facilitates the introduction of new systems without requiring implementers
 * to override all the methods.
 *
 */
public class BaseCMSLifecycleManager implements CMSLifecycleManager {

    private static final String LOG_TAG = "SWAT-CMSLifecycle";

    /**
     * This is the shared pool from SWATApplication, which is handed to CmsDAO at registration.
     * This class never shuts it down.
     */
    protected final  ExecutorService threadPool;
    private final Context context;

    /**
     * Creates a new BaseCMSLifecycleManager
     *
     * @param context the current context
     */
    public BaseCMSLifecycleManager(final Context context) {
        SWATLog.i(LOG_TAG, "Initializing CMSLifecycleManager");
        this.context = context;
        threadPool = SWATApplication.getThreadPool();
    }

    /**
     * All lifecycle hooks are synchronized on this manager, so two events never run at the same
     * time on one instance. The base versions only log.
     */
    @Override
    public synchronized void onFTUE() {
        SWATLog.i(LOG_TAG, "onFTUE()");
    }

    @Override
    public synchronized void onFTUEFreeForAll() {
        SWATLog.i(LOG_TAG, "onFTUEFreeForAll()");
    }

    @Override
    public synchronized void onFTUEStores() {
    	SWATLog.i(LOG_TAG, "onFTUEStores()");
    }

    /**
     * Workers are registered here, at application creation. With the base registerHandlers and no
     * custom list, only the Kindle Store content worker is registered.
     */
    @Override
    public synchronized void onSWATApplicationCreate() {
        SWATLog.i(LOG_TAG, "onSWATApplicationCreate()");
        registerHandlers(null);
    }

    @Override
    public synchronized void onMainActivityCreate() {
        SWATLog.i(LOG_TAG, "onMainActivityCreate()");
    }

    @Override
    public synchronized void onRefreshTrigger() {
        SWATLog.i(LOG_TAG, "onRefreshTrigger()");
    }

    @Override
    public synchronized void onCMSSyncRequest(final Uri sourceID) {
        SWATLog.i(LOG_TAG, "onCMSSyncRequest() - from source URI: " + sourceID);
    }

    @Override
    public synchronized void onPfmUpdate() {
        SWATLog.i(LOG_TAG, "onPfmUpdate()");
    }

    @Override
    public synchronized void onLocaleUpdate() {
        SWATLog.i(LOG_TAG, "onLocaleUpdate()");
    }

    @Override
    public synchronized void onBackgroundPrefetch() {
        SWATLog.i(LOG_TAG, "onBackgroundPrefetch()");
    }

    @Override
    public synchronized void onStoreFinishedLoading() {
        SWATLog.i(LOG_TAG, "onStoreFinishedLoading()");
    }

    /**
     * ** IMPLEMENTATIONS CAN OVERRIDE **
     * Provides a way for subclasses to extend {@link CMSWorker} support; the
     * Kindle Store content worker is always added.
     *
     * @param customWorkers a list of {@link CMSWorker} extensions to handle
     */
    protected void registerHandlers(final List<CMSWorker> customWorkers) {
        // A null list is replaced by a new empty one. A caller's list is used directly and gains
        // the Kindle Store worker appended below.
        final List<CMSWorker> workers = customWorkers == null ? new LinkedList<CMSWorker>() : customWorkers;

        final CmsDAO callbackDAO = CmsDAO.getInstance(this.context, this.threadPool);
        final CMSHandler cmsHandler = CMSHandler.getInstance(this.context);

        // Added last, so it registers after any custom worker. In CMSHandler it replaces an
        // earlier worker that claims the same library URI.
        workers.add(KindleStoreContentCmsWorker.getInstance(this.context));

        for (final CMSWorker worker : workers) {
            // Source-only workers get no handler, so CMSHandler never dispatches verbs to them.
            if (worker.registerUriOnly()) {
                SWATLog.d(LOG_TAG, "Registering for stateless writes for sourceUri : " + worker.getSourceUri());
                callbackDAO.registerStatelessCallback(worker.getSourceUri(), worker.shouldClearOnSync());
            } else {
                SWATLog.d(LOG_TAG, "Registering callback for sourceUri : " + worker.getSourceUri());
                callbackDAO.registerCallback(worker.getSourceUri(), cmsHandler.getCallbackForCMS(), worker.shouldClearOnSync());
                cmsHandler.registerHandler(worker);
            }
        }
    }

}
