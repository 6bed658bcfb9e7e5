package com.amazon.webapp.navpanel.sidepanelmenu;

import android.content.Context;
import android.util.Log;

import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.consumer.CMSActionService;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.kindle.cms.api.consumer.VerbExtras;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executes CMS verbs asynchronously on a single background thread, reusing one CMSActionService connection and
 * reconnecting with exponential backoff when the connection is lost.
 */
class CMSActionExecutor
{
    private static final String SOURCE_NAME = "sidepanelmenu";

    private static final long DEFAULT_RECONNECT_TIME_MS = 125;

    private static final long MAX_RECONNECT_TIME_MS = 5000;

    private static final String TAG = CMSActionExecutor.class.getSimpleName();

    private final Object mConnectionStateLock = new Object();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Connects apart from the verbs, so a verb waiting for the connection never holds back the
     * connect it waits for.
     */
    private final ExecutorService mConnectExecutor = Executors.newSingleThreadExecutor();

    private final CMSConnectionCallback mConnectionCallback = new CMSConnectionCallback();

    /**
     * Moves DISCONNECTED to CONNECTING to CONNECTED, and back to DISCONNECTED when the connection
     * is lost. CLOSED is final, and every callback checks for it first.
     */
    private volatile ConnectionState mState = ConnectionState.DISCONNECTED;

    /**
     * Delay before the next reconnect: 125, 250, 500, 1000, 2000, 4000, then held at 5000 ms. It
     * is reset to 125 on each successful connect.
     */
    private long mReconnectTimeMs = DEFAULT_RECONNECT_TIME_MS;

    private Context mContext = null;

    private CMSActionService mActionService = null;

    private enum ConnectionState
    {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        CLOSED
    }

    /**
     * Starts connecting at once with no delay. Verbs submitted before the connection arrives wait
     * for it.
     */
    CMSActionExecutor(Context context)
    {
        mContext = context;
        connect(0);
    }

    /**
     * Executes the passed in verb on the item with the given CMS ID as soon as the CMSActionService is connected.
     *
     * @param verb
     *            The verb to execute.
     * @param cmsItemId
     *            The ID of the item the verb is being set for.
     */
    void execVerb(final String verb, final long cmsItemId)
    {
        mExecutor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Wait until we're connected to the CMS before executing the verb.
                    synchronized (mConnectionStateLock)
                    {
                        // This blocks the only executor thread, so later verbs queue behind this
                        // one and run in submission order once connected.
                        while (mState == ConnectionState.DISCONNECTED || mActionService == null)
                        {
                            try
                            {
                                // close() calls shutdownNow, which interrupts this wait, and the
                                // verb is then dropped.
                                mConnectionStateLock.wait();
                            }
                            catch (InterruptedException e)
                            {
                                Log.w(TAG, "Attempted to sending '" + verb + "' CMS verb for item: " + cmsItemId + ", but was interrupted while waiting for ActionService to connect.");
                                return;
                            }
                        }
                    }
                    Log.d(TAG, "Sending '" + verb + "' CMS verb for item: " + cmsItemId);
                    VerbExtras verbExtras = new VerbExtras(System.currentTimeMillis(), SOURCE_NAME);
                    mActionService.execVerb(verb, cmsItemId, verbExtras);
                }
                catch (CommunicationException e)
                {
                    Log.e(TAG, "Error executing '" + verb + "' CMS verb for item: " + cmsItemId, e);
                }
            }

        });
    }

    /**
     * Cancels all pending verbs and closes resources.
     */
    void close()
    {
        synchronized (mConnectionStateLock)
        {
            if (mState != ConnectionState.CLOSED)
            {
                // Interrupts the running task and discards queued verbs and pending reconnect
                // attempts.
                mExecutor.shutdownNow();
                mConnectExecutor.shutdownNow();
                if (mActionService != null)
                {
                    mActionService.disconnect();
                }
                mState = ConnectionState.CLOSED;
            }
        }
    }

    /**
     * Connects to the CMSActionService.
     *
     * @param delay
     *            The delay between when the connect() call was made and when the connection is actually made.
     */
    private void connect(final long delay)
    {
        synchronized (mConnectionStateLock)
        {
            // Only a DISCONNECTED executor starts an attempt. At most one connect is outstanding,
            // and a closed executor never reconnects.
            if (mState != ConnectionState.DISCONNECTED)
            {
                return;
            }
            mState = ConnectionState.CONNECTING;
        }

        mConnectExecutor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Queued verbs wait out the delay for the connection. An interrupted sleep
                    // still goes on to connect.
                    Thread.sleep(delay);
                }
                catch (InterruptedException e)
                {
                    Log.w(TAG, "Interrupted while sleeping before connecting to ActionService.");
                }
                try
                {
                    CMSActionService.connect(mContext.getApplicationContext(), mConnectionCallback);
                }
                catch (ContentException e)
                {
                    Log.e(TAG, "Error connecting to CMSActionService.", e);
                }
            }
        });
    }

    private class CMSConnectionCallback implements CMSActionService.ConnectionCallback
    {

        @Override
        public void onConnect(CMSActionService actionService)
        {
            synchronized (mConnectionStateLock)
            {
                if (mState == ConnectionState.CLOSED)
                {
                    // Object has been closed while we were connecting to the CMS.
                    actionService.disconnect();
                }
                else
                {
                    mActionService = actionService;
                    mState = ConnectionState.CONNECTED;
                    mReconnectTimeMs = DEFAULT_RECONNECT_TIME_MS;
                    // Wakes every verb task blocked in the wait loop.
                    mConnectionStateLock.notifyAll();
                }
            }
        }

        @Override
        public void onConnectException(Throwable e) throws RuntimeException
        {
            Log.e(TAG, "CMSActionService connection threw an exception. Attempting to reconnect.", e);
            synchronized (mConnectionStateLock)
            {
                if (mState == ConnectionState.CLOSED)
                {
                    return;
                }
                mState = ConnectionState.DISCONNECTED;
                mActionService = null;
            }
            attemptReconnect();
        }

        @Override
        public void onDisconnect()
        {
            Log.w(TAG, "Disconnected from CMSActionService.");
            synchronized (mConnectionStateLock)
            {
                if (mState == ConnectionState.CLOSED)
                {
                    // close() already disconnected the service, so only the reference is dropped
                    // here.
                    mActionService = null;
                    return;
                }
                mState = ConnectionState.DISCONNECTED;
                // Verbs wait for the new connection rather than use the lost one.
                mActionService = null;
            }
            attemptReconnect();
        }

        private void attemptReconnect()
        {
            // The delay used is the current value and doubling happens afterwards, so the first
            // retry waits 125 ms.
            Log.d(TAG, "Attempting to reconnect to CMSActionService in " + mReconnectTimeMs + " ms.");
            connect(mReconnectTimeMs);

            // Exponential backoff
            if (mReconnectTimeMs < MAX_RECONNECT_TIME_MS)
            {
                // For example, 4000 doubles to 8000 and is clamped to 5000. From then on the check
                // above skips doubling.
                mReconnectTimeMs *= 2;
                if (mReconnectTimeMs > MAX_RECONNECT_TIME_MS)
                {
                    mReconnectTimeMs = MAX_RECONNECT_TIME_MS;
                }
            }
        }
    }
}
