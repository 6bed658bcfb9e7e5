/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * The application cache is gone from android.webkit, so this one fetches a page's cache manifest
 * and the resources it lists itself, and records the page and each resource in the engine's cache
 * database (amazon_webview/Application Cache/Index in the app's amazon_webview directory).
 */
package com.amazon.android.webkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AmazonCacheManager {
    /** Entry flags: a page that uses the manifest, a resource the manifest lists. */
    private static final int MASTER = 1, EXPLICIT = 2;
    private final File database;

    public AmazonCacheManager(Context context) {
        database = new File(context.getDir("amazon_webview", Context.MODE_PRIVATE), "amazon_webview/Application Cache/Index");
    }

    public enum AppCacheStatus { UNKNOWN, CACHED, UPDATED, NO_UPDATE }

    public interface UpdateAppCacheCallback {
        void onCompleted(AppCacheStatus status, String[] resources, long fileSizeInBytes);

        void onError(String error);

        void onProgress(String url, int totalResources, int resourcesCompleted);
    }

    /**
     * Fetches the manifest (relative to url), the page and each resource of the manifest's CACHE
     * section on a thread of its own, records them, then reports to the callback.
     */
    public void updateAppCache(final String url, final String manifestUrl, final UpdateAppCacheCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL manifest = new URL(new URL(url), manifestUrl);
                    byte[] body = fetch(manifest);
                    List<String> resources = new ArrayList<String>();
                    boolean cacheSection = true;
                    for (String line : new String(body, "UTF-8").split("\n")) {
                        line = line.trim();
                        if (line.isEmpty() || line.startsWith("#") || line.equals("CACHE MANIFEST")) {
                            continue;
                        }
                        if (line.endsWith(":")) {
                            cacheSection = line.equals("CACHE:");
                        } else if (cacheSection) {
                            resources.add(new URL(manifest, line).toString());
                        }
                    }
                    List<Integer> sizes = new ArrayList<Integer>();
                    int pageSize = fetch(new URL(url)).length;
                    long size = body.length + pageSize;
                    for (int i = 0; i < resources.size(); i++) {
                        callback.onProgress(resources.get(i), resources.size(), i);
                        sizes.add(fetch(new URL(resources.get(i))).length);
                        size += sizes.get(i);
                    }
                    record(url, pageSize, manifest.toString(), resources, sizes);
                    callback.onCompleted(AppCacheStatus.UPDATED, resources.toArray(new String[0]), size);
                } catch (IOException e) {
                    callback.onError(e.toString());
                }
            }
        }, "AppCacheUpdate").start();
    }

    /**
     * The manifest's group gets a new cache: the pages that use the manifest (master entries, the
     * earlier ones kept) and each resource it lists.
     */
    private synchronized void record(String page, int pageSize, String manifest, List<String> resources, List<Integer> sizes) {
        database.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS Groups (group_id INTEGER PRIMARY KEY, manifest_url TEXT UNIQUE)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Caches (cache_id INTEGER PRIMARY KEY, group_id INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Entries (cache_id INTEGER, url TEXT, flags INTEGER, response_size INTEGER)");
            db.execSQL("INSERT OR IGNORE INTO Groups (manifest_url) VALUES (?)", new Object[] { manifest });
            long groupId = DatabaseUtils.longForQuery(db, "SELECT group_id FROM Groups WHERE manifest_url = ?",
                    new String[] { manifest });
            ContentValues cache = new ContentValues();
            cache.put("group_id", groupId);
            long cacheId = db.insert("Caches", null, cache);
            String oldCaches = "SELECT cache_id FROM Caches WHERE group_id = ? AND cache_id != ?";
            page = page.replaceFirst("#.*", "");
            db.execSQL("INSERT INTO Entries SELECT ?, url, flags, response_size FROM Entries WHERE flags = ?"
                    + " AND url != ? AND cache_id IN (" + oldCaches + ")",
                    new Object[] { cacheId, MASTER, page, groupId, cacheId });
            db.execSQL("DELETE FROM Entries WHERE cache_id IN (" + oldCaches + ")", new Object[] { groupId, cacheId });
            db.execSQL("DELETE FROM Caches WHERE cache_id IN (" + oldCaches + ")", new Object[] { groupId, cacheId });
            db.insert("Entries", null, entry(cacheId, page, MASTER, pageSize));
            for (int i = 0; i < resources.size(); i++) {
                db.insert("Entries", null, entry(cacheId, resources.get(i), EXPLICIT, sizes.get(i)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private static ContentValues entry(long cacheId, String url, int flags, int size) {
        ContentValues values = new ContentValues();
        values.put("cache_id", cacheId);
        values.put("url", url);
        values.put("flags", flags);
        values.put("response_size", size);
        return values;
    }

    /** Deletes the cache database, as a clear of the engine's storage does. */
    synchronized void deleteAll() {
        SQLiteDatabase.deleteDatabase(database);
    }

    private static byte[] fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            return IOUtils.toByteArray(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
