/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/** A connection to the library. */
public class CMSServer {
    private boolean connected = true;

    private void check() throws CommunicationException {
        if (!connected) {
            throw new CommunicationException("disconnected");
        }
    }

    /** Items of the source that are not written again before endSync are removed. */
    public void beginSync(Uri sourceUri) throws CommunicationException {
        check();
        CMSStore.get().beginSync(sourceUri);
    }

    public void endSync(Uri sourceUri) throws CommunicationException {
        check();
        CMSStore.get().endSync(sourceUri);
    }

    public Update beginUpdate(Uri sourceUri) throws CommunicationException {
        check();
        return new Update(sourceUri);
    }

    public Update beginBulkUpdate(Uri sourceUri) throws CommunicationException {
        return beginUpdate(sourceUri);
    }

    public void disconnect() {
        connected = false;
    }
}
