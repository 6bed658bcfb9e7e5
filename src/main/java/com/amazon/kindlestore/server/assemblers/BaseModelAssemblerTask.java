package com.amazon.kindlestore.server.assemblers;

import com.amazon.webapp.SWATLog;

import java.util.concurrent.Callable;

/**
 * </p>
 * Baseclass for a number of classes that take in a json string from the server and 
 * turn it into a model object.
 */
public abstract class BaseModelAssemblerTask<T> implements Callable<String> 
{
    /**
     * Constants
     */
    private final static String LOG_TAG = "SWAT-BaseAssmblrTsk";

    /**
     * Instance variables
     */
    protected String data = null;
    /**
     * Holds the result of the latest assembleModel(). Subclasses assign it, and it keeps its value
     * between calls unless a subclass resets it.
     */
    protected T model = null;

    /**
     * call() implementation to prevent a call without passing in server data
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public final String call() 
    {
        // the call method is implemented here so that we dont use it!
        // we use a different call signature which passes in the server data
        SWATLog.w(LOG_TAG, "Model assemblers should be using call with passed in server data!");
        // Always null; being final, this no-argument entry point cannot be made to do work by a
        // subclass.
        return null;
    }
    
    /**
     * call with server data instead of using a callable, Should return fast
     *
     * @return the model assembled from the server data.
     */
    public T call(String serverData) 
    {
        // Order matters: data must be set before assembleModel() reads it, and model is read only
        // after it has run. Calls share these fields, so one instance should not run two calls at
        // once.
        data = serverData;
        assembleModel();
        return model;
    }

    /**
     * Abstract method to implement multiple paths for a dramatically different 
     * implementation of a model assembler that run on calling call with the
     * server data
     */
    abstract protected void assembleModel();
}
