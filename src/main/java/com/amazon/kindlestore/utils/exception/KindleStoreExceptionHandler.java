/*
 * Adds typed entry points for two account-related exceptions to the base handler. Every method
 * here forwards to the superclass's handleUncheckedException, so the actual handling lives in
 * BaseExceptionHandler.
 */
package com.amazon.kindlestore.utils.exception;

import android.content.Context;

import com.amazon.webapp.authentication.utils.exception.AmazonAccountNotFoundException;
import com.amazon.webapp.authentication.utils.exception.UnrecognizedCustomerException;
import com.amazon.webapp.utils.BaseExceptionHandler;

public class KindleStoreExceptionHandler extends BaseExceptionHandler
{
    /**
     * The context and default log tag go straight to the base handler; this class keeps no state
     * of its own.
     */
    public KindleStoreExceptionHandler (Context context, String logTag)
    {
        super(context, logTag);
    }

    /**
     * Overload with an explicit log tag; the two-argument forms omit it and call the base
     * handler's two-argument variant instead.
     */
    public void handleAmazonAccountNotFoundException (AmazonAccountNotFoundException exception, 
            String errorMessage, String logTag)
    {
        super.handleUncheckedException(exception, errorMessage, logTag);
    }
    
    public void handleAmazonAccountNotFoundException (AmazonAccountNotFoundException exception, String errorMessage)
    {
        super.handleUncheckedException(exception, errorMessage);
    }
    
    public void handleUnrecognizedCustomerException (UnrecognizedCustomerException exception, String errorMessage, String logTag)
    {
        super.handleUncheckedException(exception, errorMessage, logTag);
    }
    
    public void handleUnrecognizedCustomerException (UnrecognizedCustomerException exception, String errorMessage)
    {
        super.handleUncheckedException(exception, errorMessage);
    }
}
