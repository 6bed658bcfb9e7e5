package com.amazon.webapp.cms;

import android.content.Context;
import android.net.Uri;

import com.amazon.kindlestore.navpanel.KindleStoreNavPanelCmsWorker;
import com.amazon.swat.ProcessLifecycleUtil;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;

import java.util.LinkedList;
import java.util.List;

/**
 * A CMS Lifecycle Manager.
 * This class registers CMS workers and queues CMS operations within the lifecycle
 * of the Web App.
 */
public class CustomCMSLifecycleManager extends BaseCMSLifecycleManager implements CmsOperationsListener {
    private static final String LOG_TAG = "SWAT-CMSLifecycle6";

    private final Context context;
    /**
     * This guards only cmsOperationsQueue. onCmsDataEvent is not synchronized, so the object lock
     * does not cover the buffer.
     */
    private final Object cmsOperationsQueueMonitor = new Object();
    private final List<CMSServerOperation> cmsOperationsQueue;
    private boolean inLocaleChange;

    /**
     * Creates a new instance of this class
     * 
     * @param context The application context.
     */
    public CustomCMSLifecycleManager(Context context) {
        super(context);
        this.context = context;
        this.inLocaleChange = false;
        this.cmsOperationsQueue = new LinkedList<CMSServerOperation>();
    }

    @Override
    public synchronized void onFTUE() {
        super.onFTUE();
    }

    @Override
    public synchronized void onFTUEFreeForAll() {
        super.onFTUEFreeForAll();
        updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType.NETWORK, QueuePriority.HIGH);
    }

    /**
     * Unlike the other hooks, this one does not call super and requests nothing.
     */
    @Override
    public synchronized void onFTUEStores() {
        // NA
    }

    @Override
    public synchronized void onSWATApplicationCreate() {
        super.onSWATApplicationCreate();
        registerHandlers();
    }

    @Override
    public synchronized void onMainActivityCreate() {
        super.onMainActivityCreate();
        // This is LOW priority, so while the app is in the foreground these operations stay
        // buffered until a forced flush.
        updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType.LOCAL, QueuePriority.LOW);
    }

    @Override
    public synchronized void onRefreshTrigger() {
        super.onRefreshTrigger();
        updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType.LOCAL_THEN_NETWORK, QueuePriority.HIGH);
    }

    @Override
    public synchronized void onCMSSyncRequest(Uri sourceUri) {
        super.onCMSSyncRequest(sourceUri);
        updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType.LOCAL_THEN_NETWORK, QueuePriority.HIGH);
    }

    @Override
    public synchronized void onPfmUpdate() {
        super.onPfmUpdate();
        updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType.NETWORK, QueuePriority.HIGH);
    }

    @Override
    public synchronized void onLocaleUpdate() {
        super.onLocaleUpdate();
        // This is set before the request so that whichever comes first, the resulting data event
        // or onStoreFinishedLoading, releases the process. It is never cleared in this class, so
        // later events call removeDependent again.
        this.inLocaleChange = true;
        updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType.LOCAL, QueuePriority.HIGH);
    }

    @Override
    public synchronized void onBackgroundPrefetch() {

        super.onBackgroundPrefetch();
        updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType.NETWORK, QueuePriority.LOW);
    }

    @Override
    public synchronized void onStoreFinishedLoading() {
        
        // OK, we may have kicked off some CMS operations (i.e. onRefreshTrigger(), etc.)
        // Therefore we need to process any remaining queued up resources
        processCMSQueueIfPossible(true);
        
        // We handled the locale change so we can now we can attempt to kill this process
        if (inLocaleChange) {
            SWATLog.i(LOG_TAG, "Handled the locale change via onStoreFinishedLoading() - attempt to kill process now");
            // After this event, we can kill the process
            ProcessLifecycleUtil.removeDependent(context);
        }
    }

    protected void registerHandlers() {
        List<CMSWorker> handlers = new LinkedList<CMSWorker>();

        // Register the nav panel worker
        KindleStoreNavPanelCmsWorker navPanelCmsWorker = KindleStoreNavPanelCmsWorker.getInstance(context);
        handlers.add(navPanelCmsWorker);

        registerHandlers(handlers);
    }

    private void updateNavPanelItems(KindleStoreNavPanelCmsWorker.FetchType fetchType, QueuePriority priority) {

        KindleStoreNavPanelCmsWorker navPanelCmsWorker = KindleStoreNavPanelCmsWorker.getInstance(context);
        navPanelCmsWorker.createNavPanelRequestsEvents(this, fetchType, priority);
    }
    
    private void processCMSQueueIfPossible(boolean forceUpdate) {
        // Do not process queue if we're in the foreground, unless forced
        boolean isNotForeground = !SWATApplication.isForeground();

        SWATLog.d(LOG_TAG, "processCMSQueueIfPossible() - App not foregrounded: " + isNotForeground + " force update anyway: " + forceUpdate);
        if (forceUpdate || isNotForeground) {

            List<CMSServerOperation> operations = new LinkedList<CMSServerOperation>();
            // The buffer is drained under the monitor but handed to the DAO outside it, so a
            // blocking connect there does not stop new events from being buffered.
            synchronized (cmsOperationsQueueMonitor) {
                operations.addAll(cmsOperationsQueue);
                cmsOperationsQueue.clear();
            }
            
            // This may pass an empty list; the DAO then returns without connecting when its queues
            // hold nothing.
            CmsDAO.getInstance(context, threadPool).enqueueCmsOperations(operations);
        }
    }

    @Override
    public void onCmsDataEvent(List<CMSServerOperation> cmsOperations, QueuePriority priority) {

        // Add all operations to a queue that can be processed when the SWAT app is in an
        // appropriate state to do work
        synchronized (cmsOperationsQueueMonitor) {
            cmsOperationsQueue.addAll(cmsOperations);
        }
        // HIGH forces the buffered operations out now. LOW ones go out only when the app is not in
        // the foreground; otherwise they wait for a later forced call such as
        // onStoreFinishedLoading.
        processCMSQueueIfPossible(QueuePriority.LOW != priority);

        // We handled the locale change so we can now we can attempt to kill this process
        if (inLocaleChange) {
            SWATLog.i(LOG_TAG, "Handled the locale change from onCmsDataEvent() - attempt to kill process now");
            // After this event, we can kill the process
            ProcessLifecycleUtil.removeDependent(context);
        }
    }
}
