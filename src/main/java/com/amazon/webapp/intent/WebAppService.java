package com.amazon.webapp.intent;

import android.app.Service;
import android.content.Context;

import com.amazon.webapp.metrics.WebAppMetrics;

/**
 * Represents a background service which communicates with the webapp
 * to perform CRUD operations.  A web app service should be used only if it is decoupled
 * or independent from a specific activity.
 *
 */
public abstract class WebAppService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        final Context context = getApplicationContext();
        // Set up on creation so subclasses can use WebAppMetrics later; the application context
        // outlives this service.
        WebAppMetrics.setupInstance(context);
    }

}
