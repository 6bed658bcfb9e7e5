/*
 * Wraps a Future so a caller can wait for it with a fixed timeout and receive null, instead of an
 * exception, when the wait fails.
 */
package com.amazon.webapp.db;

import com.amazon.webapp.utils.BaseExceptionHandler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Object for encapsulating a query result from AppCacheDAO in a future.
 * If the future does not return prior to 'timeout' milliseconds, get() will
 * return null.  
 */
public class AppCacheDAOFuture<T> {
    private final Future<T> future;
    private final int timeout;
    private final BaseExceptionHandler exceptionHandler;
    
    public AppCacheDAOFuture(Future<T> future, int timeout,  BaseExceptionHandler exceptionHandler) {
        this.future = future;
        this.timeout = timeout;
        this.exceptionHandler = exceptionHandler;
    }
    
    /**
     * Blocks for up to timeout milliseconds. An interruption, a failure inside the task or a
     * timeout is passed to the exception handler and yields null, so a Boolean result needs a null
     * check before unboxing. On timeout the task is not cancelled here and may still finish later.
     */
    public T get() {
        T returnValue = null;
        try {
            returnValue = future.get(this.timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            exceptionHandler.handleInterruptedException(e, "InterruptException - This should never happen");
        } catch (ExecutionException e) {
            exceptionHandler.handleThreadExecutionException(e, "ExecutionException - This should never happen");
        } catch (TimeoutException e) {
            exceptionHandler.handleCheckedException(e, "TimeouTexception - Future blocked for too long");
        }
        return returnValue;
    }
}
