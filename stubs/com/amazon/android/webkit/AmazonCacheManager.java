/*
 * Stand-in for the device's web view library (com.amazon.android.webkit), which cannot be had here.
 * The application cache is gone from android.webkit, so this one fetches a page's cache manifest
 * and the resources it lists itself.
 */
package com.amazon.android.webkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AmazonCacheManager {
    public enum AppCacheStatus { UNKNOWN, CACHED, UPDATED, NO_UPDATE }

    public interface UpdateAppCacheCallback {
        void onCompleted(AppCacheStatus status, String[] resources, long fileSizeInBytes);

        void onError(String error);

        void onProgress(String url, int totalResources, int resourcesCompleted);
    }

    /**
     * Fetches the manifest (relative to url) and each resource of its CACHE section on a thread of
     * its own, then reports to the callback.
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
                    long size = body.length;
                    for (int i = 0; i < resources.size(); i++) {
                        callback.onProgress(resources.get(i), resources.size(), i);
                        size += fetch(new URL(resources.get(i))).length;
                    }
                    callback.onCompleted(AppCacheStatus.UPDATED, resources.toArray(new String[0]), size);
                } catch (IOException e) {
                    callback.onError(e.toString());
                }
            }
        }, "AppCacheUpdate").start();
    }

    private static byte[] fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
