/*
 * Keeps a DataModel of menu items mirrored from CMS action items in the given contexts, and sends
 * prime and open verbs for those items to the CMS. The constructor starts a HandlerThread and
 * posts initialize() and then a full sync; the handler runs posts in order, so the first sync sees
 * the provider that initialize() made. CMS broadcasts reach the receiver, which either posts a
 * full resync or hands the intent to the parser; the ChangeHandler callbacks post incremental
 * updates back to the handler. mKeyToIDMap, which turns menu item keys into CMS IDs for verbs, is
 * only read and written in runnables on that handler thread. Clients must call close() to
 * unregister the receiver, stop the verb executor and quit the thread.
 */
package com.amazon.webapp.navpanel.sidepanelmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.amazon.kindle.cms.api.consumer.CMSBroadcastParser;
import com.amazon.kindle.cms.api.consumer.CMSContentProvider;
import com.amazon.kindle.cms.api.consumer.ContentException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The DataSource implementation for the CMS.
 */
public class CMSDataSource implements IDataSource
{

    public static final String TAG = CMSDataSource.class.getSimpleName();

    private static final String PRIME_VERB = "prime";

    private static final String LAUNCH_VERB = "open";

    /**
     * Passed to queryActions together with 0 on every full sync, so it bounds how many action
     * items one sync can load.
     */
    public static final int MAX_ACTION_ITEMS = 999;

    /**
     * Because the receiver is registered with this permission, Android only delivers broadcasts
     * from senders that hold it.
     */
    public static final String CMS_BROADCAST_PERMISSION = "com.amazon.kindle.cms.CMS_ACCESS";

    private final Map<String, Long> mKeyToIDMap = new HashMap<String, Long>();

    private final DataModel mDataModel = new DataModel();

    private final HandlerThread mHandlerThread;

    private final Handler mHandler;

    private final Context mContext;

    private final Object mCloseLock = new Object();

    /**
     * Built once from mActionItemContexts; it is null when the list is empty, and then every sync
     * leaves the model empty.
     */
    private final String mContextSelectionArgs;

    /**
     * A single shared instance, so postSync's removeCallbacks can find and drop copies that are
     * still queued.
     */
    private final Runnable mSyncRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            syncDataModel();
        }
    };

    // The CMS Content Provider used to query for content
    private CMSContentProvider mCMSContentProvider;

    // The CMSBroadcastParser parses the intent sent from the CMS and performs the desired behaviour
    private CMSBroadcastParser mParser;

    private boolean mReceiverIsRegistered;

    /**
     * Created in initialize() on the handler thread; if the provider can't be made it stays null,
     * but then syncs return before filling mKeyToIDMap, so verb lookups fail before reaching it.
     */
    private CMSActionExecutor mCMSActionExecutor;

    private boolean mIsClosed;

    private final List<String> mActionItemContexts;

    /**
     * Registered in initialize() for every CMSAction value; with a null scheduler Android runs
     * onReceive on the main thread, not on mHandlerThread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String action = intent.getAction();
                if (CMSAction.STARTUP.getAction().equals(action))
                {
                    Log.d(TAG, "CMS restarted. Syncing data model.");
                    postSync();
                }
                else
                {
                    // mParser is set before the receiver is registered, so it is never null here;
                    // the parser calls back into ChangeHandler.
                    mParser.parse(context, intent);
                }
            }
            catch (ContentException e)
            {
                Log.e(TAG, "Error parsing. Possible mismatch in CMS provider version.", e);
            }
            catch (Exception e)
            {
                // Any other failure falls back to a full resync, so a change that could not be
                // parsed still reaches the model.
                Log.e(TAG, "Unknown exception occurred. Syncing data model.", e);
                postSync();
            }
        }
    };

    /**
     * Creates a new CMSDataSource that builds a data model from the items in the passed in contexts.
     * @param context The Android context used to reach the CMS.
     * @param actionItemContexts The set of contexts to populate the data model.
     */
    public CMSDataSource(Context context, List<String> actionItemContexts)
    {
        mContext = context;
        mActionItemContexts = actionItemContexts;
        mContextSelectionArgs = createQuerySelectionFilter(mActionItemContexts);
        mHandlerThread = new HandlerThread("CMSDataSource Handler Thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Posted before postSync below; handler order makes the first sync run after the provider
        // and executor exist.
        mHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                initialize();
            }
        });

        postSync();
    }

    public DataModel getDataModel()
    {
        return mDataModel;
    }

    /**
     * Sends the prime verb for a menu item.
     */
    @Override
    public void prime(String menuItemId)
    {
        execVerb(PRIME_VERB, menuItemId);
    }

    /**
     * Launches a menu item by sending the open verb.
     */
    @Override
    public void launch(String menuItemId)
    {
        execVerb(LAUNCH_VERB, menuItemId);
    }

    /**
     * The lookup runs on the handler, so it sees the map as left by every sync and broadcast
     * update queued before it. A verb posted after the constructor returns runs after the first
     * sync, unless a later postSync has moved that sync to the back of the queue.
     */
    private void execVerb(final String verb, final String menuItemId)
    {
        mHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                Long cmsId = mKeyToIDMap.get(menuItemId);
                if (cmsId != null)
                {
                    mCMSActionExecutor.execVerb(verb, cmsId);
                }
                else
                {
                    // A key absent from the map is logged and the verb is dropped; nothing is
                    // retried.
                    Log.e(TAG, "Failed to send'" + verb + "' CMS verb for menu item: " + menuItemId + ". CMS ID not found in key map.");
                }
            }

        });
    }

    /**
     * Closes this DataSource. Clients must call this method when finished with this DataSource.
     */
    public void close()
    {
        // mIsClosed makes close idempotent, and the shared lock keeps a pending initialize() from
        // registering the receiver once this has run.
        synchronized (mCloseLock)
        {
            if (mIsClosed)
            {
                Log.w(TAG, "Attempted to close data source more than once.");
            }
            else
            {
                if (mReceiverIsRegistered)
                {
                    try
                    {
                        // Android throws IllegalArgumentException when the receiver is not
                        // registered; it is caught so the rest of close still runs.
                        mContext.unregisterReceiver(mReceiver);
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log.w(TAG, "Attempt to unregister receiver failed: ", e);
                    }
                    mReceiverIsRegistered = false;
                }
                if (mCMSActionExecutor != null)
                {
                    mCMSActionExecutor.close();
                }
                // Quitting the looper discards queued runnables, so pending syncs, verb lookups
                // and broadcast updates are dropped.
                mHandlerThread.quit();
                mIsClosed = true;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // close() takes mCloseLock again; Java monitors are reentrant, so this thread does not
        // block on itself.
        synchronized (mCloseLock)
        {
            if (!mIsClosed)
            {
                // Object was garbage collected but not closed
                close();
            }
        }
    }

    /**
     * Creates the CMSContentProvider and registers a receiver for intents sent from the CMS
     */
    private void initialize()
    {
        // Holding mCloseLock means close() either runs fully before this, and nothing is created,
        // or waits until registration is done and then undoes it.
        synchronized (mCloseLock)
        {
            if (!mIsClosed)
            {
                try
                {
                    mCMSContentProvider = new CMSContentProvider(mContext);
                }
                catch (ContentException e)
                {
                    Log.e(TAG, "Error constructing CMSContentProvider.", e);
                    // Returning here leaves the executor, parser and receiver uncreated, so no
                    // broadcasts arrive and syncs stop at the provider check.
                    return;
                }

                mCMSActionExecutor = new CMSActionExecutor(mContext);
                mParser = new CMSBroadcastParser(new ChangeHandler());

                // Register broadcast receiver for CMS action intents
                IntentFilter intentFilter = new IntentFilter();
                // STARTUP is included, which lets the receiver trigger a full resync when the CMS
                // restarts.
                for (CMSAction aCMSAction : CMSAction.values())
                {
                    String action = aCMSAction.getAction();
                    intentFilter.addAction(action);
                }

                mContext.registerReceiver(mReceiver, intentFilter, CMS_BROADCAST_PERMISSION, null);
                mReceiverIsRegistered = true;
            }
        }
    }

    /**
     * Posts the sync runnable to the handler. This will remove all previously queued up sync runnables before posting.
     */
    private void postSync()
    {
        // Coalesces requests: three broadcasts that call postSync before the handler runs leave
        // just one sync in the queue, placed at its end.
        mHandler.removeCallbacks(mSyncRunnable);
        mHandler.post(mSyncRunnable);
    }

    /**
     * Removes all items from the data model and rebuilds from the CMS. This method only syncs with ActionItems not
     * Notifications.
     */
    private void syncDataModel()
    {
        // The model is cleared before the provider check, so a missing provider or an empty
        // context list leaves it empty.
        Log.d(TAG, "Syncing data model.");
        // Remove all items from the data model. This is a naive approach to syncing.
        mDataModel.clear();

        if (mCMSContentProvider == null)
        {
            Log.e(TAG, "Attempted to sync data model with null CMSContentProvider.");
            return;
        }

        Cursor cursor = null;
        try
        {
            if (mContextSelectionArgs == null)
            {
                // The item contexts were not set. So we don't have any ActionItems
                return;
            }
            // Rows are read by column name below; a ContentException here leaves the model with
            // whatever rows were added before it.
            cursor = mCMSContentProvider.queryActions(mContextSelectionArgs, null, 0, MAX_ACTION_ITEMS);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String context = cursor.getString(cursor.getColumnIndex("context"));
                    Long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String parentId = cursor.getString(cursor.getColumnIndex("parent_group"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                    // The debug key joins context and ID, for example context "a" with ID 7 gives
                    // "a|7".
                    MenuItem menuItem = new MenuItem(key, parentId, title, priority, getDebugKey(context, id));
                    mDataModel.addOrUpdateMenuItem(menuItem);
                    // A key seen again overwrites its earlier ID, so each key maps to the most
                    // recent CMS ID.
                    mKeyToIDMap.put(key, id);
                }
            }
        }
        catch (ContentException e)
        {
            Log.e(TAG, "CMS error while populating data source.", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Creates a debug/logging key from the given context and ID.
     * @param context the context of the CMS item.
     * @param id The ID of the CMS item.
     * @return An debug key generated from the context and ID.
     */
    private String getDebugKey(String context, Long id)
    {
        return context + "|" + id;
    }

    /**
     * Creates a query selection filter from the given list of CMS contexts, or null if there are none.
     *
     * @param contexts The CMS contexts to select.
     * @return The selection string, or null if no contexts were given.
     */
    private String createQuerySelectionFilter(final Iterable<String> contexts)
    {
        // For contexts ["a", "b"] this builds "context='a' OR context='b'"; an empty iterable
        // gives null.
        String result = null;
        Iterator<String> iterator = contexts.iterator();
        if (iterator.hasNext())
        {
            StringBuilder selection = new StringBuilder();
            selection.append("context='");
            selection.append(iterator.next());
            selection.append("'");

            while (iterator.hasNext())
            {
                selection.append(" OR context='");
                selection.append(iterator.next());
                selection.append("'");
            }
            result = selection.toString();
        }

        return result;
    }

    /**
     * Handles CMS broadcasts about ActionItem changes.
     */
    private class ChangeHandler implements CMSBroadcastParser.ActionItemBroadcastHandler, CMSBroadcastParser.BroadcastHandler
    {

        /**
         * These callbacks run on the receiver's thread during mParser.parse; they only read
         * mActionItemContexts and post the real work to mHandler.
         */
        @Override
        public void onActionItemAdd(final long id, String key, String context)
        {
            Log.d(TAG, "Received ActionItem add broadcast - ID: " + id + " Payload: " + context + ".");
            // Items outside the configured contexts are ignored, matching the filter used by a
            // full sync.
            if (mActionItemContexts.contains(context))
            {
                onItemAddOrUpdate(id);
            }
        }

        @Override
        public void onActionItemUpdate(long id, String key, String context)
        {
            Log.d(TAG, "Received ActionItem update broadcast - ID: " + id + " Payload: " + context + ".");
            if (mActionItemContexts.contains(context))
            {
                onItemAddOrUpdate(id);
            }
        }

        @Override
        public void onActionItemDelete(final long id, String key, String context)
        {
            Log.d(TAG, "Received ActionItem delete broadcast - ID: " + id + " Payload: " + context + ".");

            // Deletes are not filtered by context; matching by ID against mKeyToIDMap only touches
            // items this source loaded.
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    final Iterator<Map.Entry<String, Long>> iterator = mKeyToIDMap.entrySet().iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry<String, Long> next = iterator.next();
                        // The Long value is unboxed, so this compares numbers rather than object
                        // identity.
                        if (next.getValue() == id)
                        {
                            String menuItemId = next.getKey();
                            mDataModel.removeMenuItem(menuItemId);
                            // Removing through the iterator avoids ConcurrentModificationException
                            // and removes every key that maps to this ID.
                            iterator.remove();
                        }
                    }
                }

            });
        }

        /**
         * Plain item broadcasts are ignored; only action items feed the model.
         */
        @Override
        public void onItemAdd(long id, String itemExtraData)
        {
            // Not implemented
        }

        @Override
        public void onItemUpdate(long id, String itemExtraData, CMSBroadcastParser.UrgentUpdatePayload updatePayload)
        {
            // Not implemented
        }

        @Override
        public void onItemDelete(long id, String itemExtraData)
        {
            // Not implemented
        }

        @Override
        public void onThumbnailChange(long id, String thumbPath)
        {
            // Not implemented
        }

        /**
         * The item is re-read from the provider on the handler rather than built from the
         * broadcast fields, so it is ordered with syncs and uses the provider's current values.
         */
        private void onItemAddOrUpdate(final long id)
        {
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    Cursor cursor = getSingleItemCursor(id);
                    if (cursor == null)
                    {
                        return;
                    }

                    try
                    {
                        // An empty cursor, for an item already gone, changes nothing; the cursor
                        // is still closed in finally.
                        if (cursor.moveToFirst())
                        {
                            String context = cursor.getString(cursor.getColumnIndex("context"));
                            String key = cursor.getString(cursor.getColumnIndex("key"));
                            String parentId = cursor.getString(cursor.getColumnIndex("parent_group"));
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                            MenuItem menuItem = new MenuItem(key, parentId, title, priority, getDebugKey(context, id));
                            mDataModel.addOrUpdateMenuItem(menuItem);
                            mKeyToIDMap.put(key, id);
                        }
                    }
                    finally
                    {
                        cursor.close();
                    }
                }

            });
        }

        /**
         * Returns null when the provider was never created or the query threw; the caller then
         * skips the update.
         */
        private Cursor getSingleItemCursor(long id)
        {
            Cursor cursor = null;
            if (mCMSContentProvider != null)
            {
                try
                {
                    cursor = mCMSContentProvider.queryActionItem(id, null, null);
                }
                catch (ContentException e)
                {
                    Log.e(TAG, "Error getting single item cursor for CMS ID: " + id, e);
                }
            }
            return cursor;

        }

    }
}
