/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/** Writes items of one source; open until closed. */
public class Update {
    private final Uri sourceUri;
    private boolean closed;

    Update(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public void updateItem(ActionItem item) throws CommunicationException {
        if (closed) {
            throw new CommunicationException("update closed");
        }
        CMSStore.get().put(sourceUri, item);
    }

    public void close() throws CommunicationException {
        closed = true;
    }
}
