/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

import android.content.Context;
import android.net.Uri;

public class CMSApi {
    /** Told when a connection is made or lost. */
    public interface ConnectionCallback {
        void onConnect(CMSServer server);

        void onConnectException(Throwable exception);

        void onDisconnect();
    }

    private static CMSApi instance;

    private CMSApi(Context context) {
        CMSStore.get().setContext(context.getApplicationContext());
    }

    public static synchronized CMSApi instance(Context context) {
        if (instance == null) {
            instance = new CMSApi(context);
        }
        return instance;
    }

    public void connect(ConnectionCallback callback) throws CommunicationException {
        callback.onConnect(new CMSServer());
    }

    public void registerCallback(Uri sourceUri, Callback callback) {
        CMSStore.get().registerCallback(sourceUri, callback);
    }
}
