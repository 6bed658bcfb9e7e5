/*
 * Builds the intent that opens the store: Builder collects a destination, a fluidity metric and
 * query parameters, and toIntent writes them as extras under the key constants that
 * KindleStoreOpenIntentHandler reads back. It uses either a fresh LAUNCH_STORE_ACTION intent or
 * one the caller supplies, and toIntent throws unless a destination extra ends up on that intent.
 */
package com.amazon.kindlestore;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for constructing launch store intents
 */
public class KindleStoreIntent {

    public static final String DESTINATION_EXTRA_KEY = "destination";
    public static final String METRICS_EXTRA_KEY = "metrics";
    public static final String FLUIDITY_METRICS_NAME_KEY = "fluidityMetricsName";
    public static final String QUERY_PARAMS_EXTRA_KEY = "queryParams";
    public static final String LAUNCH_STORE_ACTION = "com.amazon.webapp.msg.openWebApp.KINDLE_STORE";

    /**
     * Use this class for safely building an intent for launching the kindle store
     */
    public static class Builder {

        // Should be an Intent with destination already set
        private Intent intent;
        private String destination;
        private Map<String, String> metrics;
        private Map<String, String> queryParams;

        public Builder() { }

        /**
         * The supplied intent is changed in place by toIntent and returned; its own destination
         * extra satisfies toIntent when setDestination is never called.
         */
        public Builder(Intent intent) {
            this.intent = intent;
        }

        public void setDestination(final String destination) {
            if (destination == null) {
                throw new IllegalArgumentException("destination cannot be null");
            }
            this.destination = destination;
        }

        public void setFluidityMetric(final String fluidityMetricsName, final long storeStartTime) {
            if (fluidityMetricsName == null) {
                throw new IllegalArgumentException("fluidityMetricsName cannot be null");
            }
            if (metrics == null) {
                metrics = new HashMap<String, String>();
            }
            metrics.put(FLUIDITY_METRICS_NAME_KEY, fluidityMetricsName);
            // Two entries are written: the fixed key maps to the name, and the name maps to the
            // start time as a decimal string; setFluidityMetric("m", 1500) gives
            // {fluidityMetricsName=m, m=1500}.
            metrics.put(fluidityMetricsName, String.valueOf(storeStartTime));
        }

        public void addQueryParameter(final String key, final String value) {
            if (key == null) {
                throw new IllegalArgumentException("key cannot be null");
            }
            if (value == null) {
                throw new IllegalArgumentException("value cannot be null");
            }
            if (queryParams == null) {
                queryParams = new HashMap<String, String>();
            }
            // A repeated key replaces the earlier value.
            queryParams.put(key, value);
        }

        public Intent toIntent() {
            if (this.intent == null) {
                this.intent = new Intent(LAUNCH_STORE_ACTION);
            }
            if (destination != null) {
                this.intent.putExtra(DESTINATION_EXTRA_KEY, destination);
            }

            // Verify that the destination is set and add the flag for launching the activity in a new task
            Bundle extras = this.intent.getExtras();
            // The check runs after setDestination's value is copied in, so either source passes;
            // neither gives IllegalStateException.
            if (!(extras != null && extras.getString(DESTINATION_EXTRA_KEY) != null)) {
                throw new IllegalStateException("destination is not set in extras");
            }
            // Added on every successful call, so the store activity starts in a new task even when
            // launched from a non-activity context.
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (queryParams != null) {
                // The maps are attached only after a metric or parameter was added; HashMap is
                // Serializable, which makes the cast valid.
                this.intent.putExtra(QUERY_PARAMS_EXTRA_KEY, (Serializable)queryParams);
            }

            if (metrics != null) {
                this.intent.putExtra(METRICS_EXTRA_KEY, (Serializable)metrics);
            }

            // Return the newly constructed intent
            return intent;
        }
    }
}
