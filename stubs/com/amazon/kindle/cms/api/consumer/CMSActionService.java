/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api.consumer), which
 * cannot be had here: reads the in-memory library of the com.amazon.kindle.cms.api stand-in.
 */
package com.amazon.kindle.cms.api.consumer;

import android.content.Context;

import com.amazon.kindle.cms.api.ActionItem;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CMSStore;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.CallbackEx;
import com.amazon.kindle.cms.api.CommunicationException;

/** Runs a verb on a library item through the callback its source registered. */
public class CMSActionService {
    /** Told when the service connects or is lost. */
    public interface ConnectionCallback {
        void onConnect(CMSActionService actionService);

        void onConnectException(Throwable e);

        void onDisconnect();
    }

    private boolean connected = true;

    public static void connect(Context context, ConnectionCallback callback) throws ContentException {
        if (context == null) {
            throw new ContentException("no context");
        }
        callback.onConnect(new CMSActionService());
    }

    public void execVerb(String verb, long id, VerbExtras extras) throws CommunicationException {
        if (!connected) {
            throw new CommunicationException("disconnected");
        }
        CMSStore.Entry entry = CMSStore.get().getEntry(id);
        if (entry == null) {
            throw new CommunicationException("no item " + id);
        }
        Callback callback = CMSStore.get().getCallback(entry.sourceUri);
        if (callback == null) {
            throw new CommunicationException("no callback for " + entry.sourceUri);
        }
        if (callback instanceof CallbackEx) {
            ((CallbackEx) callback).execute(new CMSServer(), entry.sourceUri, ActionItem.getLibraryUri(),
                    entry.item.getId(), verb, extras);
        } else {
            callback.execute(new CMSServer(), entry.sourceUri, ActionItem.getLibraryUri(), entry.item.getId(), verb);
        }
    }

    public void disconnect() {
        connected = false;
    }
}
