/*
 * Base for intent services that sets up WebAppMetrics with the application context each time a
 * service is created, before it handles any intent.
 */
package com.amazon.webapp.intent;

import android.app.IntentService;

import com.amazon.webapp.metrics.WebAppMetrics;

public abstract class WebAppIntentService extends IntentService {
    public WebAppIntentService(final String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WebAppMetrics.setupInstance(getApplicationContext());
    }
}
