package com.amazon.webapp.utils;

/**
 * Central handling of application specific exceptions.  This allows us
 * to do some common things like show an exit dialog, log to the logger,
 * emit metrics, etc.  The following conventions should be followed:
 * A.) For unchecked exceptions, use methods:
 * {@link #handleUncheckedException(RuntimeException, String)}
 * B.) For checked exceptions, use methods:
 * {@link #handleCheckedException(Throwable, String)}
 *
 */
public interface ExceptionHandler {
    
    /**
     * Logs and emits a metric for a checked exception.  See this
     * method's namesake for more information.
     * @param t the checked exception.
     * @param message the message to log / put up in a dialog, 
     * put up to the user.
     */
    void handleCheckedException(Throwable t, String message);
    
    /**
     * Logs and emits a metric for a checked exception.
     * @param t the checked exception.
     * @param message the message to log / put up in a dialog, 
     * put up to the user.
     * @param logTag a log tag specific for the developer.
     */
    void handleCheckedException(Throwable t, String message,
            String logTag);

    /**
     * Logs and emits a metric for an unchecked exception.  See this
     * method's namesake for more information.
     * @param e the runtime exception that has been cauaght.
     * @param message the message to log / put up in a dialog, 
     * put up to the user.
     */
    void handleUncheckedException(RuntimeException e, String message);
    
    /**
     * Logs and emits a metric for an unchecked exception.  This can
     * be useful when the method is called on a background thread,
     * or from different scenarios where the log tag may come from
     * a the instance of the object that experienced the exception, or
     * when the log tag is being passed into a method explicitly.
     * 
     * @param e the runtime exception that has been caught.
     * @param message the message to log / put up in a dialog, 
     * put up to the user.
     * @param logTag a log tag specific for the developer.
     */
    void handleUncheckedException(RuntimeException e, String message,
            String logTag);
}
