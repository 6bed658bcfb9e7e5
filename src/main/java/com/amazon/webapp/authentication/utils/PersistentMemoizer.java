/*
 * Layers SharedPreferences under the in-memory cache for string keys and values. precompute wraps
 * the callable so the background task first reads the stored value, and only on a miss runs the
 * callable and writes the result back. clear and remove erase the stored entries before clearing
 * the in-memory layer.
 */
package com.amazon.webapp.authentication.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Memoizer that also stores computed values in SharedPreferences, so a value found there is
 * returned without running the callable again.
 */
public class PersistentMemoizer extends EphemeralMemoizer<String, String>
        implements Memoizer<String, String> {
    private final SharedPreferences preferences;

    public PersistentMemoizer(final Context context, final ExecutorService threadPool,
            final String preferencesLabel) {
        super(threadPool);
        // The label selects the preferences file; MODE_PRIVATE keeps it readable only by this app.
        preferences = context.getSharedPreferences(preferencesLabel, Context.MODE_PRIVATE);
    }

    @Override
    public void clear() {
        preferences.edit().clear().apply();
        super.clear();
    }

    @Override
    public void remove(final String key) {
        preferences.edit().remove(key).apply();
        super.remove(key);
    }

    @Override
    public Future<String> precompute(final String key, final Callable<String> callable) {
        Callable<String> wrapperCallable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                // This read runs on the executor thread inside the task, not on the caller's
                // thread.
                String value = preferences.getString(key, null);
                if (value == null) {
                    value = callable.call();
                    final SharedPreferences.Editor pref = preferences.edit();
                    // A null result passed to putString removes the key instead of storing it, and
                    // compute then evicts it from memory, so both layers retry.
                    pref.putString(key, value);
                    pref.apply();
                }
                return value;
            }
        };
        return super.precompute(key, wrapperCallable);
    }
}
