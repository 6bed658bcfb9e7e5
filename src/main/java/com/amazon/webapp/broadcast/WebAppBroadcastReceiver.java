/*
 * Gives every receiver subclass a shared step: on each broadcast, the metrics singleton is set up
 * from the received context. Subclasses get this only if they call super.onReceive.
 */
package com.amazon.webapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.webapp.metrics.WebAppMetrics;

/**
 * Abstract class in place to become the default superclass of all WebApp 
 * BroadcastReceivers.
 * 
 * This will enforce receivers to setup our metrics class.
 *
 */
public abstract class WebAppBroadcastReceiver extends BroadcastReceiver {
    
    /**
     * This implementation will insure the {@link WebAppMetrics} class is setup and will not preserve
     * any state between executions.
     * 
     * Passed in Context will be used to create the {@link WebAppMetrics} instance during 
     * the very beginning of execution.
     * 
     * Clients subclassing this should call this super method implementation if they want to ensure
     * our metrics class is setup.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Runs on every broadcast; the intent is ignored here.
        WebAppMetrics.setupInstance(context);
    }
}
