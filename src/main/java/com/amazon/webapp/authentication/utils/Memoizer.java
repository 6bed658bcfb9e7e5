package com.amazon.webapp.authentication.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * compute may return null: EphemeralMemoizer returns null and forgets the entry when the
 * computation fails or yields null, so the next call runs it again.
 */
public interface Memoizer<A, V> {
    /**
     * Clears the cache and cancels all pending operations.
     */
    public void clear();

    /**
     * Removes the (result of the) computation for the specified key.
     * 
     * @param key The key of the result to remove
     */
    public void remove(final A key);

    /**
     * Invoke the callable which is an asynchronous computation that will compute the result for
     * key. Memoizer will cache this result in it's internal ConcurrentMap.
     * 
     * @param key The key of the result's map
     * @param callable The operation to compute the value for key
     * @return Result of computation returned by the callable
     */
    public V compute(final A key, final Callable<V> callable);

    /**
     * Proactively cache the result of the specified key.
     * 
     * @param key The key of the result to compute
     * @param callable The operation to compute the value for key
     */
    public Future<V> precompute(final A key, final Callable<V> callable);
}
