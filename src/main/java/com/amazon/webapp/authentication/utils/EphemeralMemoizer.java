/*
 * Caches one Future per key in a concurrent map, so concurrent callers asking for the same key
 * share a single computation run on the supplied executor. precompute installs a task with
 * putIfAbsent and submits it only when its own task won the insert. compute waits on that future
 * and evicts it whenever no non-null result came back, so the next call runs the callable again.
 * remove and clear cancel unfinished tasks with interruption before dropping their entries.
 */
package com.amazon.webapp.authentication.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * In-memory memoizer. A computation that yields a non-null value stays cached until it is
 * removed or the cache is cleared; a computation that yields null or fails is dropped so it can
 * be run again.
 * 
 * @param <A> type of the key
 * @param <V> type of the value
 */
public class EphemeralMemoizer<A, V> implements Memoizer<A, V> {
    private final ExecutorService threadPool;
    private final ConcurrentMap<A, Future<V>> cache;

    public EphemeralMemoizer(final ExecutorService threadPool) {
        this.threadPool = threadPool;
        cache = new ConcurrentHashMap<A, Future<V>>();
    }

    @Override
    public void clear() {
        for (Iterator<Map.Entry<A, Future<V>>> iterator = cache.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry<A, Future<V>> entry = iterator.next();
            Future<V> future = entry.getValue();
            if (!future.isDone()) {
                future.cancel(true);
            }
            iterator.remove();
        }
    }

    @Override
    public void remove(final A key) {
        Future<V> future = cache.get(key);
        if (future != null) {
            if (!future.isDone()) {
                future.cancel(true);
            }
            // The two-argument remove drops the entry only if it still maps to this future, so a
            // task another thread installed meanwhile is kept.
            cache.remove(key, future);
        }
    }

    @Override
    public V compute(final A key, final Callable<V> callable) {
        Future<V> future = precompute(key, callable);
        V result = null;
        boolean retry = false;
        try {
            // Blocks until the task finishes; a cancel from remove or clear shows up here as
            // CancellationException.
            result = future.get();
            retry = result == null;
        } catch (final CancellationException e) {
            retry = true;
        } catch (final ExecutionException e) {
            retry = true;
        } catch (final InterruptedException e) {
            retry = true;
            // Restores the interrupt flag, which was cleared when InterruptedException was thrown.
            Thread.currentThread().interrupt();
        } finally {
            // Every failure path leaves result null, so the entry is evicted whenever no non-null
            // value was obtained.
            if ((retry == true) || (result == null)) {
                cache.remove(key, future);
            }
        }
        return result;
    }

    @Override
    public Future<V> precompute(final A key, final Callable<V> callable) {
        Future<V> future = cache.get(key);
        if (future == null) {
            final FutureTask<V> newFuture = new FutureTask<V>(callable);
            // If another thread inserted first, its future is returned here and newFuture is
            // discarded without ever running.
            future = cache.putIfAbsent(key, newFuture);
            if (future == null) {
                future = newFuture;
                threadPool.submit(newFuture);
            }
        }
        return future;
    }
}
