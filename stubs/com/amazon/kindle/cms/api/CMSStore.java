/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The library's items and the sources' callbacks, kept in memory.
 */
public class CMSStore {
    public static final String ACTION_ADD = "com.amazon.kindle.cms.CONTENT_ADD_ACTION";
    public static final String ACTION_UPDATE = "com.amazon.kindle.cms.CONTENT_UPDATE_ACTION";
    public static final String ACTION_DELETE = "com.amazon.kindle.cms.CONTENT_DELETE_ACTION";
    public static final String ACTION_DOWNLOAD_UPDATE = "com.amazon.kindle.cms.CONTENT_UPDATE";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_CONTEXT = "context";
    public static final String EXTRA_CMS_TYPE = "cmsType";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_LOCATION = "location";

    /** An item with the id the library gave it and its source. */
    public static class Entry {
        public final long id;
        public final Uri sourceUri;
        public final ActionItem item;

        Entry(long id, Uri sourceUri, ActionItem item) {
            this.id = id;
            this.sourceUri = sourceUri;
            this.item = item;
        }
    }

    private static final CMSStore INSTANCE = new CMSStore();

    private final Map<Long, Entry> entries = new LinkedHashMap<Long, Entry>();
    private final Map<Uri, Callback> callbacks = new HashMap<Uri, Callback>();
    private final Map<Uri, Set<Long>> syncing = new HashMap<Uri, Set<Long>>();
    private long nextId = 1;
    private Context context;

    public static CMSStore get() {
        return INSTANCE;
    }

    synchronized void setContext(Context context) {
        this.context = context;
    }

    /** A change of callbacks: the library asks the source to sync, on a thread of its own. */
    synchronized void registerCallback(final Uri sourceUri, final Callback callback) {
        callbacks.put(sourceUri, callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.sync(new CMSServer(), sourceUri);
            }
        }, "CMSSync").start();
    }

    public synchronized Callback getCallback(Uri sourceUri) {
        return callbacks.get(sourceUri);
    }

    synchronized void put(Uri sourceUri, ActionItem item) {
        Entry old = find(sourceUri, item.getId());
        long id = old == null ? nextId++ : old.id;
        entries.put(id, new Entry(id, sourceUri, item));
        Set<Long> pending = syncing.get(sourceUri);
        if (pending != null) {
            pending.remove(id);
        }
        broadcastAction(old == null ? ACTION_ADD : ACTION_UPDATE, id, item);
    }

    synchronized void beginSync(Uri sourceUri) {
        Set<Long> ids = new HashSet<Long>();
        for (Entry e : entries.values()) {
            if (e.sourceUri.equals(sourceUri)) {
                ids.add(e.id);
            }
        }
        syncing.put(sourceUri, ids);
    }

    synchronized void endSync(Uri sourceUri) {
        Set<Long> stale = syncing.remove(sourceUri);
        if (stale != null) {
            for (Long id : stale) {
                Entry e = entries.remove(id);
                broadcastAction(ACTION_DELETE, id, e.item);
            }
        }
    }

    private Entry find(Uri sourceUri, String key) {
        for (Entry e : entries.values()) {
            if (e.sourceUri.equals(sourceUri) && e.item.getId().equals(key)) {
                return e;
            }
        }
        return null;
    }

    public synchronized Entry getEntry(long id) {
        return entries.get(id);
    }

    /** @return the items whose context is one of contexts, in the order written */
    public synchronized List<Entry> query(Set<String> contexts) {
        List<Entry> result = new ArrayList<Entry>();
        for (Entry e : entries.values()) {
            if (contexts.contains(e.item.getContext())) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Tells the library's listeners how a download of the item with the key is going.
     */
    public static void broadcastDownloadUpdate(Context context, long id, String key, String cmsType, int progress,
            ItemLocation location) {
        Intent intent = new Intent(ACTION_DOWNLOAD_UPDATE);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_CMS_TYPE, cmsType);
        intent.putExtra(EXTRA_PROGRESS, progress);
        intent.putExtra(EXTRA_LOCATION, location.name());
        context.sendBroadcast(intent);
    }

    private void broadcastAction(String action, long id, ActionItem item) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_KEY, item.getId());
        intent.putExtra(EXTRA_CONTEXT, item.getContext());
        send(intent);
    }

    private void send(Intent intent) {
        Context target;
        synchronized (this) {
            target = context;
        }
        if (target != null) {
            target.sendBroadcast(intent);
        }
    }
}
