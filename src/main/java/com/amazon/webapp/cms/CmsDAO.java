/*
 * Queues CMS server operations per registered source URI, opens a CMS connection only while work
 * is pending, runs each URI's queue as one update, then disconnects. enqueueCmsOperations files
 * operations under their URI and, depending on the connection status, either drains the queues at
 * once or calls connect. connect starts an attempt through tryConnect and waits on a monitor that
 * the connection callbacks notify from the thread pool. A successful connect adopts the server and
 * calls processQueues. Any failure goes through onConnectionProblem, which disconnects, sleeps
 * with a growing delay and connects again, while retriesRemaining caps the attempts. A URI must be
 * registered before operations for it are enqueued, otherwise those operations are dropped.
 */
package com.amazon.webapp.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.CallbackEx;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Update;
import com.amazon.kindle.cms.api.VerbExtrasInterface;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

/**
 * A Data Access Object for the CMS
 */
public class CmsDAO {
    /**
     * Created lazily by getInstance; the CMS callbacks also lock on this instance before swapping
     * in a new server.
     */
    private static CmsDAO dao = null;

    private final CMSApi cmsApi;

    private final Context context;

    /**
     * Connection callbacks hand their work to this pool so that adopting a server and draining
     * queues happen off the CMS callback thread.
     */
    private final ExecutorService threadPool;

    /**
     * Connection attempts allowed before every queued operation is discarded; reset whenever a
     * server is adopted and when the queues are cleared.
     */
    private static final int MAX_RETRIES = 10;
    /**
     * Unit of the reconnect backoff; onConnectionProblem multiplies it by the number of attempts
     * used so far.
     */
    private static final int RECONNECT_DELAY_MS = 200;
    private static final int MAX_CONNECTION_WAIT_TIME_BUFFER = 5000;
    private static final String LOG_TAG = "SWAT-CMSDAO";

    private static final String METRIC_PROCESS_QUEUE_TIMER = "processQueue";

    private static final String METRIC_CANNOT_ESTABLISH_CONNECTION = "CmsDaoCannotEstablishConnection";
    private static final String METRIC_COMMUNICATION_EXCEPTION = "CmsDaoCommunicationException";
    private static final String METRIC_CMS_TIMEOUT_EXCEPTION = "CmsDaoTimeoutException";
    private static final String METRIC_CONNECTION_PROBLEM = "CmsDaoAllConnectionProblems";
    private static final String METRIC_MAX_RETRIES_REACHED = "CmsDaoWorkQueueClearedBecauseMaxRetriesReached";
    private static final String METRIC_INTERRUPTED_UPDATE = "CmsDaoUpdateInterrupted";
    private static final String METRIC_UNREGISTERED_SOURCE_URI = "CmsDaoUnregisteredSourceUri";

    /**
     * connect moves NotConnected to Connecting, updateCMSServer moves any state to Connected, and
     * disconnect or a non-timeout connect error moves back to NotConnected.
     */
    private static enum ConnectionStatus {
        NotConnected, Connecting, Connected
    }

    private ConnectionStatus status;
    private CMSServer server;
    /**
     * Decremented once per connect attempt, so it counts attempts since the last adopted server.
     */
    private int retriesRemaining;

    private final Uri defaultSourceURI;
    /**
     * Presence of a key is what marks a URI as registered; enqueue drops operations whose URI has
     * no key here.
     */
    private HashMap<Uri, Queue<CMSServerOperation>> workQueues = new HashMap<Uri, Queue<CMSServerOperation>>();
    /**
     * Operations for these URIs run without an Update, so execute receives null for it.
     */
    private Set<Uri> statelessUris = new HashSet<Uri>();
    /**
     * Queue runs for these URIs are wrapped in beginSync and endSync.
     */
    private Set<Uri> clearOnUpdateUris = new HashSet<Uri>();

    // LocalCacheHashing
    private static final String NAV_PANEL_HASH_KEY = "NavPanelHash";
    /**
     * When present, its int is copied into NAV_PANEL_HASH_KEY after a queue has run all its
     * operations without a CommunicationException.
     */
    private static final String NAV_PANEL_HASH_KEY_NEW = "NavPanelHashNew";
    private static final String NAV_PANEL_LOCAL_PREFS = "LocalNavJSON";
    private final SharedPreferences prefs;

    private CmsDAO(final Context context, final ExecutorService threadPool) {
        SWATLog.i(LOG_TAG, "Initializing CmsDAO");
        this.context = context;
        this.threadPool = threadPool;
        cmsApi = CMSApi.instance(this.context);
        // Fallback used wherever a source URI is null: registration, enqueue and operations
        // without their own URI.
        defaultSourceURI = Uri.parse(this.context.getString(R.string.cms_source_uri));

        status = ConnectionStatus.NotConnected;
        retriesRemaining = MAX_RETRIES;
        server = null;
        prefs = context.getSharedPreferences(NAV_PANEL_LOCAL_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context and pool are used; later arguments are ignored once the
     * instance exists.
     */
    public synchronized static CmsDAO getInstance(final Context context, ExecutorService threadPool) {
        if (dao == null) {
            dao = new CmsDAO(context, threadPool);
        }
        return dao;
    }

    /**
     * Register a stateless operation to the CmsDAO
     *
     * @param sourceURI The Uri source this callback shall be registered on.
     * @param clearOnSync True if update lifecycle (beginSync, endSync) is required.
     */
    public synchronized void registerStatelessCallback(Uri sourceURI, boolean clearOnSync) {
        // A null URI registers the default URI's queue, but only a non-null URI is marked
        // stateless, so a null registration leaves the default URI stateful.
        registerSourceUri(sourceURI, clearOnSync);
        if (sourceURI != null) {
            statelessUris.add(sourceURI);
        }
    }

    private synchronized void registerSourceUri(Uri sourceURI, boolean clearOnSync) {
        if (sourceURI == null) {
            sourceURI = defaultSourceURI;
        }
        // Re-registering an existing URI changes nothing, so the first clearOnSync wins;
        // registering with false and then with true never adds sync wrapping.
        if (!workQueues.containsKey(sourceURI)) {
            workQueues.put(sourceURI, new LinkedList<CMSServerOperation>());
            if (clearOnSync) {
                clearOnUpdateUris.add(sourceURI);
            }
        }
    }

    /**
     * Register a callback to the CmsDAO
     *
     * @param sourceURI The Uri source this callback shall be registered on.
     * @param callback The CMSCallback you wish to register.
     * @param clearOnSync True if update lifecycle (beginSync, endSync) is required.
     */
    public synchronized void registerCallback(Uri sourceURI, final CMSCallback callback, boolean clearOnSync) {
        if (sourceURI == null) {
            sourceURI = defaultSourceURI;
        }
        this.registerSourceUri(sourceURI, clearOnSync);
        SWATLog.d(LOG_TAG, "register callback on sourceuri " + sourceURI);
        // Each CMS callback first adopts the server it was handed, then delegates to the caller's
        // CMSCallback.
        cmsApi.registerCallback(sourceURI, new CallbackEx() {
            @Override
            public Callback.Result execute(final CMSServer server, final Uri sourceUri, final Uri libraryUri, final String itemId,
                                  final String verb, final VerbExtrasInterface verbExtras) {
                String logMsg = "Received cms callback: sourceUri:"
                        + sourceUri + " libraryUri:"
                        + libraryUri + " itemId:" + itemId + " verb:"
                        + verb;
                if (verbExtras != null) {
                    logMsg += " verbExtras.sourceName:"
                            + verbExtras.getSourceName() + " verbExtras.startTime:"
                            + verbExtras.getStartTime();
                }
                SWATLog.d(LOG_TAG, logMsg);

                // Adopting the server marks the DAO Connected and resets retries, so later
                // enqueues drain directly instead of opening a new connection.
                synchronized (dao) {
                    SWATLog.d(LOG_TAG, "Grabbed lock on dao instance, proceeding to update CMS Server");
                    updateCMSServer(server);
                }

                // The delegate runs after the lock is released, and its Result is what the CMS
                // library receives.
                return callback.execute(sourceUri, libraryUri, itemId, verb, verbExtras);
            }

            @Override
            public Callback.Result execute(final CMSServer server, final Uri sourceUri, final Uri libraryUri, final String itemId,
                                           final String verb) {
                // The five-argument form reuses the six-argument path with null extras, which only
                // skips the extras in the log line.
                return this.execute(server, sourceUri, libraryUri, itemId, verb, null);
            }

            @Override
            public void sync(final CMSServer server, final Uri uri) {
                SWATLog.d(LOG_TAG, "Received CMS Sync request for uri :" + uri);
                synchronized (dao) {
                    SWATLog.d(LOG_TAG, "Grabbed lock on dao instance, proceeding to update CMS Server");
                    updateCMSServer(server);
                }
                // The server is already adopted when the delegate's sync runs.
                callback.sync(uri);
            }
        });
    }

    public synchronized void enqueueCmsOperations(final Collection<? extends CMSServerOperation> sdOperations) {
        // A null collection counts as zero operations and only the status check below runs.
        SWATLog.d(LOG_TAG, "enqueue(), # operations: " + (sdOperations == null ? 0 : sdOperations.size()));
        if (sdOperations != null) {
            for (final CMSServerOperation sdOp : sdOperations) {
                if (sdOp != null) {
                    Uri sourceURI = sdOp.getSourceUri();

                    if (sourceURI == null) {
                        sourceURI = defaultSourceURI;
                    }

                    // An unregistered URI's operation is logged and counted, then discarded rather
                    // than queued.
                    if (workQueues.get(sourceURI) == null) {
                        SWATLog.e(LOG_TAG, "Received operation on a unregistered sourceUri: " + sourceURI);
                        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_UNREGISTERED_SOURCE_URI);
                    } else {
                        workQueues.get(sourceURI).add(sdOp);
                    }
                }
            }
        }

        // Nothing pending, including when every operation was dropped, means no connection is
        // started.
        if (getWorkQueuesSize() == 0) {
            return;
        }

        // Connected drains now with the current server. NotConnected connects and can block this
        // caller for up to 16000 ms. Connecting leaves the operations queued for the pending
        // attempt's onConnected to drain.
        switch (status) {
            case Connected:
                processQueues();
                break;

            case NotConnected:
                connect();
                break;

            case Connecting:
                break;
        }
    }

    /**
     * Empties each queue in place, so URI registrations survive.
     */
    private void clearWorkQueues() {
        for (Queue<CMSServerOperation> q : workQueues.values()) {
            q.clear();
        }
    }

    private int getWorkQueuesSize() {
        int size = 0;
        for (Queue<CMSServerOperation> q : workQueues.values()) {
            size += q.size();
        }
        return size;
    }

    /**
     * Each URI's queue is run, then the leftover count decides the outcome. Operations put back
     * after a CommunicationException trigger a disconnect, backoff and reconnect. An empty total
     * disconnects, so the connection is held only while work exists.
     */
    private void processQueues() {
        SWATLog.d(LOG_TAG, "processQueue() begin - Checking workqueue for items to add/update");
        for (Uri sourceURI : workQueues.keySet()) {
            processQueue(sourceURI);
        }

        // Check to see if any of the operations couldn't be completed
        int size = getWorkQueuesSize();
        if (size > 0) {
            SWATLog.e(LOG_TAG, "Queue Size is still " + size
                    + "after update, assuming an error occurred and retrying");
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG,
                    METRIC_INTERRUPTED_UPDATE);
            onConnectionProblem();
        } else {
            SWATLog.d(LOG_TAG, "workQueues are clear, disconnecting from CMS");
            disconnect();
        }

        SWATLog.d(LOG_TAG, "processQueue() end - update complete");
    }

    /**
     * Assumes the URI is registered and, when the queue is non-empty, that server is non-null.
     */
    private void processQueue(final Uri sourceURI) {
        final Queue<CMSServerOperation> queue = workQueues.get(sourceURI);
        if (!queue.isEmpty()) {
            SWATLog.i(LOG_TAG, String.format(
                    "Queue for " + sourceURI + " is non-zero (%d items), doing update", queue.size()));
            Update update = null;

            // Set up a temporary copy of the operations we've taken out of the work queue so if
            // anything goes awry, we can put them back again to retry later.
            final Queue<CMSServerOperation> updatedItems = new LinkedList<CMSServerOperation>();
            // The timer is stopped in finally, so failed runs are timed too.
            MetricEvent timer = WebAppMetrics.getInstance().startTimer(LOG_TAG, METRIC_PROCESS_QUEUE_TIMER);
            try {
                SWATLog.d(LOG_TAG, "initializing CMS updater...");
                if (clearOnUpdateUris.contains(sourceURI)) {
                    SWATLog.d(LOG_TAG, "begin sync for " + sourceURI);
                    server.beginSync(sourceURI);
                }

                SWATLog.d(LOG_TAG, "make updater...");
                if (!statelessUris.contains(sourceURI)) {
                    // Three queued operations use beginBulkUpdate and a single one uses
                    // beginUpdate; stateless URIs skip both and leave update null.
                    if (queue.size() > 1) {// use a bulk update for more than one operation
                        update = server.beginBulkUpdate(sourceURI);
                    } else {
                        update = server.beginUpdate(sourceURI);
                    }
                }

                SWATLog.d(LOG_TAG, "Updater initialized");
                while (queue.size() > 0) {
                    // peek before execute and poll after, so an operation whose execute throws
                    // stays at the head of the queue for the rollback below.
                    final CMSServerOperation op = queue.peek();
                    SWATLog.d(LOG_TAG, "executing operation: " + op.toString());
                    op.execute(update, server);
                    SWATLog.d(LOG_TAG, "poll queue ");
                    updatedItems.add(queue.poll());
                }

                // If we have a new hash, grab it and store it in the shared preferences
                if (prefs.contains(NAV_PANEL_HASH_KEY_NEW)) {
                    // The -1 default applies only if the key disappears between contains and
                    // getInt; apply writes the change asynchronously.
                    int updatedHash = prefs.getInt(NAV_PANEL_HASH_KEY_NEW, -1);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(NAV_PANEL_HASH_KEY, updatedHash);
                    editor.apply();
                    SWATLog.d(LOG_TAG, "Nav Panel hash was updated");
                }
            } catch (final CommunicationException e) {
                SWATLog.e(LOG_TAG, "failure starting updater or executing operation", e);
                WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_COMMUNICATION_EXCEPTION);

                // Put the popped items back in the queue so they can be retried after
                // connection problems are resolved.
                updatedItems.addAll(queue);
                // Completed operations are followed by the unexecuted ones, so the whole batch is
                // retried in its original order. If B of A,B,C fails, updatedItems [A] plus queue
                // [B,C] gives [A,B,C].
                workQueues.put(sourceURI, updatedItems);
            } finally {
                // Closing the updater and ending the sync run even after a failure, and a failure
                // here also rolls back the batch.
                try {
                    if (update != null) {
                        SWATLog.d(LOG_TAG, "close updater");
                        update.close();
                    }
                    if (clearOnUpdateUris.contains(sourceURI)) {
                        SWATLog.d(LOG_TAG, "end sync for " + sourceURI);
                        server.endSync(sourceURI);
                    }
                } catch (final CommunicationException cmsEx) {
                    SWATLog.w(LOG_TAG, "CMS updater failed to close cleanly. Rolling back entire processQueue() transaction.",
                            cmsEx);
                    WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_COMMUNICATION_EXCEPTION);

                    // Put the popped items back in the queue so they can be retried after
                    // connection problems are resolved.
                    updatedItems.addAll(queue);
                    // After a clean run the local queue is empty, so every executed operation is
                    // restored. If close fails after A,B,C ran, the URI's queue becomes [A,B,C].
                    workQueues.put(sourceURI, updatedItems);
                }
                WebAppMetrics.getInstance().stopTimer(timer, METRIC_PROCESS_QUEUE_TIMER);
            }
        }
    }

    /**
     * A null server is tolerated, so this also serves as a reset from Connecting.
     */
    private void disconnect() {
        SWATLog.i(LOG_TAG, "disconnect() - disconnecting from CMS Server");
        if (server != null) {
            server.disconnect();
        }
        status = ConnectionStatus.NotConnected;
        server = null;
    }

    private void connect() {
        // While Connecting or Connected, a second attempt would only stack callbacks, so the call
        // returns.
        if (status != ConnectionStatus.NotConnected) {
            SWATLog.d(LOG_TAG,
                    "connect() - Called, but already connected/connecting, skipping redundant call");
            return; // We're already trying to connect somwhere else, move along and
                    // don't stack up connect requests
        }

        if (getWorkQueuesSize() == 0) {
            SWATLog.i(LOG_TAG,
                    "connect() - Asked to connect, but nothing in workQueue so there's no point");
            return;
        }

        // Limit the number of retry connect attempts so that if we have a bad CMSServerOperation
        // hanging around, we will eventually clear the workQueue and never get stuck in a situation
        // where without network connectivity, we can never complete the update.
        if (retriesRemaining <= 0) {
            // With retries exhausted, all pending operations are discarded and the counter is
            // reset to 10 without connecting, so the next enqueue starts a fresh series.
            SWATLog.e(LOG_TAG, String.format("connect() - Asked to connect, but no connection "
                    + "retries remaining; clearing workQueue (%d items) in case there's a bad "
                    + "CMSServerOperation that is causing us to never complete an update",
                    getWorkQueuesSize()));
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG,
                    METRIC_MAX_RETRIES_REACHED);
            clearWorkQueues();
            retriesRemaining = MAX_RETRIES;
            return;
        }
        SWATLog.d(LOG_TAG, "connect() - Connecting to CMS Server....");
        // Set before the attempt so that enqueues arriving meanwhile only queue their operations.
        status = ConnectionStatus.Connecting;
        // The first attempt after a reset leaves 9, which later sets the backoff delay.
        retriesRemaining--;

        final int maxConnectionWaitTime = 16000;

        final Object taskMonitor = new Object();
        // The callbacks notify taskMonitor once their handling finishes; the wait below returns
        // then, after 16000 ms, or on interrupt.
        tryConnect(taskMonitor);

        // Do a timed wait so a connection attempt that never reports back cannot block forever.
        try {
            synchronized (taskMonitor) {
                taskMonitor.wait(maxConnectionWaitTime);
            }
        } catch (final InterruptedException e) {
            // Do nothing
        }
    }

    private void tryConnect(final Object taskMonitor) {
        try {
            cmsApi.connect(new CMSApi.ConnectionCallback() {

                @Override
                public void onConnect(final CMSServer server) {
                    // Adopting the server and draining the queues run on the pool, and the waiting
                    // connect is woken only after that work ends.
                    threadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            onConnected(server);
                            synchronized (taskMonitor) {
                                taskMonitor.notify();
                            }
                        }
                    });
                }

                @Override
                public void onConnectException(final Throwable exception)
                        throws CMSOnConnectionException {

                    SWATLog.e(LOG_TAG, "CMS Server onConnectException!! ", exception);
                    WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG,
                            METRIC_CANNOT_ESTABLISH_CONNECTION);

                    // Only a timeout leads to a reconnect with backoff.
                    if (exception instanceof TimeoutException) {
                        threadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                SWATLog.e(
                                        LOG_TAG,
                                        "CMS Server onConnectException was a"
                                                + " java.util.concurrent.TimeoutException, attempt reconnect");
                                WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG,
                                        METRIC_CMS_TIMEOUT_EXCEPTION);
                                // This sleeps and calls connect, which waits on its own new
                                // monitor, so this notify comes only after that nested attempt
                                // returns.
                                onConnectionProblem();
                                synchronized (taskMonitor) {
                                    taskMonitor.notify();
                                }
                            }
                        });
                    } else {
                        // Connect errors other than a timeout end the wait; no reconnect is
                        // scheduled from this path, but the next enqueue connects again.
                        SWATLog.e(LOG_TAG, "Error while connecting to CMS",
                                exception);
                        status = ConnectionStatus.NotConnected;
                        synchronized (taskMonitor) {
                            taskMonitor.notify();
                        }
                    }
                }

                @Override
                public void onDisconnect() {
                    // A dropped connection is counted like a failed connect and goes through the
                    // same disconnect, backoff and reconnect path.
                    threadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG,
                                    METRIC_CANNOT_ESTABLISH_CONNECTION);
                            onConnectionProblem();
                            synchronized (taskMonitor) {
                                taskMonitor.notify();
                            }
                        }
                    });
                }

            });
        } catch (final CommunicationException e) {
            SWATLog.e(LOG_TAG, "failure calling CMSApi connect()", e);
            WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_CANNOT_ESTABLISH_CONNECTION);
            // Status is still Connecting here; the disconnect inside onConnectionProblem resets it
            // to NotConnected so that the reconnect passes connect's guard.
            onConnectionProblem();
        }
    }

    private void onConnected(final CMSServer cmsServer) {
        SWATLog.i(LOG_TAG, "onConnected() - Connected to CMS Server");
        // The server must be adopted before draining, because processQueue calls methods on the
        // server field.
        updateCMSServer(cmsServer);
        processQueues();
    }

    /**
     * Replacing a live server disconnects the old one first, and resetting retries restarts the
     * backoff at 200 ms.
     */
    private void updateCMSServer(final CMSServer cmsServer) {
        SWATLog.i(LOG_TAG,"updateCMSServer() - Changing to new CMS Server which should be already connected");
        status = ConnectionStatus.Connected;
        if (server != null) {
            server.disconnect();
        }
        server = cmsServer;
        retriesRemaining = MAX_RETRIES;
    }

    private void onConnectionProblem() {
        SWATLog.w(LOG_TAG, "onConnectionProblem() - disconnecting and reconnecting");
        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG,
                METRIC_CONNECTION_PROBLEM);
        disconnect();
        // The delay grows with the attempts used. With 10 retries remaining it is (10-10+1)*200 =
        // 200 ms, and with 1 remaining it is 10*200 = 2000 ms.
        final int delay = (MAX_RETRIES - retriesRemaining + 1) * RECONNECT_DELAY_MS;
        reconnect(delay);
    }

    private void reconnect(final int delayInMS) {
        SWATLog.d(LOG_TAG, String.format("reconnect(%d) - Will reconnect to CMS Server after delay",
                delayInMS));
        try {
            // Blocks the calling thread, either an enqueue caller or a pool thread; an interrupt
            // cuts the delay short and connect still runs.
            Thread.sleep(delayInMS);
        } catch (final InterruptedException e) {
            // Do nothing
        }
        connect();
    }
}
