/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/** What a source registers to run the verbs on its items. */
public abstract class Callback {
    public enum Result { Success, Failure, NotImplemented }

    public abstract Result execute(CMSServer server, Uri sourceUri, Uri libraryUri, String itemId, String verb);

    public abstract void sync(CMSServer server, Uri uri);
}
