package com.amazon.kindlestore;

import android.content.Intent;
import android.util.Log;

import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.intent.OpenIntentHandler;
import com.amazon.webapp.utils.DemoModeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Turns the store launch intent into the store URL plus the metrics map from its extras.
 */
public class KindleStoreOpenIntentHandler implements OpenIntentHandler {

    // Log Tag
    private static final String LOG_TAG = "SWAT-KS-OpenIntentHdlr";

    /**
     * The name of the extra field that specify kind of storefront. (eg "bookstore", "search")
     */
    private static final String DESTINATION_EXTRA = "destination";

    private final KindleStoreActivity activity;
    private final Intent openIntent;
    private final KindleStoreUrlBuilder storeUrlBuilder;
    /**
     * Loaded lazily and cached. handleOpenIntent writes into this same map, so later getParameters
     * calls see sprefix, field-keywords, storefront-context and demo parameters. A null result is
     * not cached and is fetched again.
     */
    private Map<String, String> parameters;
    private final KindleStoreExceptionHandler exceptionHandler;

    public KindleStoreOpenIntentHandler(final KindleStoreActivity storeActivity) {
        this.exceptionHandler = new KindleStoreExceptionHandler(storeActivity, LOG_TAG);
        this.activity = storeActivity;
        this.openIntent = storeActivity.getIntent();
        this.storeUrlBuilder = new KindleStoreUrlBuilder(activity, activity.getAuthTokenDAO());
    }

    /**
     * @return The query parameters, either sent from the platform or, if there were none,
     * default parameters.
     */
    public Map<String, String> getParameters() {
        if (parameters == null) {
            parameters = storeUrlBuilder.getParametersFromExtras(
                    openIntent.getExtras(), LOG_TAG, KindleStoreIntent.QUERY_PARAMS_EXTRA_KEY);
        }
        return parameters;
    }

    /**
     * Gets the storefront context requested off the intent.
     *
     * @return The storefront context in enum form
     */
    @CheckForNull
    public StorefrontContext getStorefrontContext() {
        // Precedence: a storefront-context query parameter wins. Otherwise a missing or unknown
        // destination gives BOOKSTORE, SEARCH maps the alias extra, and other known destinations
        // such as DETAIL give null.
        StorefrontContext storefrontContext = null;
        final Map<String, String> params = getParameters();
        if (params != null && params.containsKey("storefront-context")) { // make sure the param exists
            // Grab the value of the storefront-context from the query params
            storefrontContext = StorefrontContext.fromContext(params
                    .get("storefront-context"));
        } else { // Parameters is null or storefront context in query map wasn't set
            String destinationExtra = openIntent.getStringExtra(DESTINATION_EXTRA);
            // Use the destination
            DestinationType destinationType = DestinationType.getEnum(destinationExtra);
            if (destinationType == null) {
                // We couldn't figure out the open intent, so default to the bookstore
                storefrontContext = StorefrontContext.BOOKSTORE;
            } else {
                switch (destinationType) {
                    case SEARCH: {
                        String searchAlias = openIntent.getStringExtra("alias");
                        // Get the storefront context from the search alias value
                        storefrontContext = StorefrontContext.fromSearchAlias(searchAlias);
                        break;
                    }
                    case BOOKSTORE: {
                        storefrontContext = StorefrontContext.BOOKSTORE;
                        break;
                    }
                    case NEWSSTAND: {
                        storefrontContext = StorefrontContext.NEWSSTAND;
                        break;
                    }
                    default: {
                        // Other destinations don't have storefront contexts
                        storefrontContext = null;
                    }
                }
            }
        }
        return storefrontContext;
    }

    @CheckForNull
    public String getStorefrontContextValue() {
        // Null exactly when getStorefrontContext returns null.
        String storefrontContextVal = null;
        final StorefrontContext storefrontContext = getStorefrontContext();
        if (storefrontContext == null) {
            storefrontContextVal = null;
            SWATLog.d(LOG_TAG, "Storefront context value is null since the StorefrontContext "
                    + "enum was null.");
        } else {
            storefrontContextVal = storefrontContext.getValue();
            SWATLog.d(LOG_TAG, "Storefront context value is set to => " + storefrontContextVal);
        }
        return storefrontContextVal;
    }

    /**
     * Figure out whether the store is trying to search or whether it's trying to
     * use other features such as the storefront, newstand, etc.
     *
     * @return True if it's trying to search, false otherwise
     */
    public boolean isSearchIntent () {
        // Reads only the destination extra; query parameters never make this true.
        final String destinationName = openIntent.getStringExtra(DESTINATION_EXTRA);
        DestinationType destinationType = DestinationType.getEnum(destinationName);
        return DestinationType.SEARCH.equals(destinationType);
    }

    public boolean isDetailIntent () {
        final String destinationName = openIntent.getStringExtra(DESTINATION_EXTRA);
        DestinationType destinationType = DestinationType.getEnum(destinationName);
        return DestinationType.DETAIL.equals(destinationType);
    }

    public boolean isKSOIntent() {
        // True only for the exact text "true" in any case: "TRUE" passes, "1" or "yes" does not.
        String preclickForDTCP = getParameters().get("preclickForDTCP");
        return preclickForDTCP != null && preclickForDTCP.equalsIgnoreCase("true");
    }

    /**
     * Handling the openIntent from platform and generate storeURL
     */
    @Override
    public KindleStoreOpenIntentData handleOpenIntent() {
        // Get the storefront's query parameters. If the storefront's query parameters
        // can't be parsed, use default parameters.
        final Map<String, String> parameters = getParameters();

        // Get metrics data
        final Map<String, Serializable> metricsData;
        // Anything other than a Map, including a missing extra, becomes an empty map, so
        // metricsData is never null below. Entry types are not checked by the cast.
        if (openIntent.getSerializableExtra(KindleStoreIntent.METRICS_EXTRA_KEY)
                instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Serializable> extras = (Map<String, Serializable>) openIntent
            .getSerializableExtra(KindleStoreIntent.METRICS_EXTRA_KEY);

            metricsData = extras;
        } else {
            metricsData = new HashMap<String, Serializable>();
            Log.w(LOG_TAG, "Metrics data is not in Map object");
        }

        // Get the destination
        final String destinationName = openIntent
                .getStringExtra(DESTINATION_EXTRA);
        final DestinationType destinationType = DestinationType.getEnum(destinationName);

        // A missing destination is only logged; the null name still goes to the URL builder.
        if (destinationType == null) {
            SWATLog.w(LOG_TAG, "No target destination found in open intent");
        }

        for (String key : metricsData.keySet()) {
            SWATLog.d(LOG_TAG, String.format("In metrics data key: %s, value: %s", key, String.valueOf(metricsData.get(key))));
        }

        // See if it was a search destination and if so, try and extract the search
        // field and parse the search
        if (DestinationType.SEARCH.equals(destinationType)) {
            // Set the search prefix if it was set
            final String prefix = openIntent.getStringExtra("prefix");
            if (prefix != null) {
                parameters.put("sprefix", prefix);
            }
            // Grab the storefront-context. For search, both bookstore & newsstand use the storefront-context for differentiation
            String storefrontContext = parameters.get("storefront-context");

            // Filled in only when the query parameters lack it. The key is then absent, so
            // getStorefrontContextValue falls back to the destination and alias extras.
            if (storefrontContext == null) {
                // if the storefront context is null here then manually do the mapping
                // from search-alias to storefront-context
                storefrontContext = getStorefrontContextValue();
                if (storefrontContext != null) {
                    SWATLog.i(LOG_TAG,
                            String.format("search-alias (%s) to storefront-context (%s) mapping "
                                    + "was done manually in code",
                                    openIntent.getStringExtra("alias"), storefrontContext));
                    // Written into the cached map, so later getStorefrontContext calls take the
                    // query-parameter path and return this value.
                    parameters.put("storefront-context", storefrontContext);
                }
            }

            // Add in the search terms
            final String searchText = openIntent.getStringExtra("term");
            if (searchText != null) {
                parameters.put("field-keywords", searchText);
            }
        }

        // Debug builds only. Checks the pair written by
        // KindleStoreIntent.Builder.setFluidityMetric: the name under fluidityMetricsName, then a
        // value stored under that name.
        if (BuildConfig.DEBUG) {
            // If intent or metrics are null or is missing metricsName or metrics value, log the intent.
            StringBuilder sbIntentError = new StringBuilder();
            if (destinationName == null) {
                sbIntentError.append("Destination intent extras is null. ");
            }
            if (metricsData.get(KindleStoreIntent.FLUIDITY_METRICS_NAME_KEY) == null) {
                sbIntentError.append(KindleStoreIntent.FLUIDITY_METRICS_NAME_KEY + " is null in metrics extras. ");
            } else {
                String fluidityMetricsKey = String.valueOf(metricsData.get(KindleStoreIntent.FLUIDITY_METRICS_NAME_KEY));
                if (metricsData.get(fluidityMetricsKey) == null) {
                    sbIntentError.append(KindleStoreIntent.FLUIDITY_METRICS_NAME_KEY + " value is null in metrics extras. ");
                }
            }
            if (parameters.get("ref_") == null) {
                sbIntentError.append("ref_ is null in parameters. ");
            }
            if (sbIntentError.length() > 0) {
                sbIntentError.insert(0, "Intent: " + openIntent.toString() + ". ");
                SWATLog.w(LOG_TAG, sbIntentError.toString());
                for (String key : parameters.keySet()) {
                    SWATLog.w(LOG_TAG, "Parameters " + key + ": " + String.valueOf(parameters.get(key)));
                }
            }
        }

        // Check if in demo mode
        DemoModeUtil demoModeUtil = DemoModeUtil.getInstance(activity);

        // Demo parameters are added after the search parameters, just before the URL is built.
        if (demoModeUtil.isDemoMode()) {
            demoModeUtil.addUrlParameters(parameters);
        }

        // Finally, use the query parameters bundle to update the store
        String storeURL = null;
        // On failure the exception goes to the exception handler; if that returns, the data is
        // still built with a null URL.
        try {
            storeURL = storeUrlBuilder.getUrl(destinationName, parameters);
        } catch (KindleStoreUrlGenerationException e) {
            exceptionHandler.bubbleException(e, "Failed to get storefront URL from default values (should never happen!)");
        }
        return new KindleStoreOpenIntentData(storeURL, metricsData);
    }

    /**
     * Inner class, so each instance holds its handler; the private constructor means only
     * handleOpenIntent creates one.
     */
    public class KindleStoreOpenIntentData extends BaseOpenIntentData {
        private final Map<String, Serializable> metricsData;

        private KindleStoreOpenIntentData(final String openUrl, final Map<String, Serializable> metricsData) {
            super(openUrl);
            this.metricsData = metricsData;
        }

        public Map<String, Serializable> getMetricsData() {
            return metricsData;
        }

        /**
         * Only VERBOSE, DEBUG, INFO, WARN and ERROR log; any other level, such as Log.ASSERT,
         * builds the text and logs nothing.
         */
        public void logIntentData(int logLevel) {
            String logStatement = "";
            logStatement += "The open intent had the following data: \n metricsData=>";
            for (String key : metricsData.keySet()) {
                logStatement += "key: " + key + " value: " + String.valueOf(metricsData.get(key)) + "\n";
            }

            switch (logLevel) {
                case Log.VERBOSE:
                    SWATLog.v(LOG_TAG, logStatement);
                    break;
                case Log.DEBUG:
                    SWATLog.d(LOG_TAG, logStatement);
                    break;
                case Log.INFO:
                    SWATLog.i(LOG_TAG, logStatement);
                    break;
                case Log.WARN:
                    SWATLog.w(LOG_TAG, logStatement);
                    break;
                case Log.ERROR:
                    SWATLog.e(LOG_TAG, logStatement);
                    break;
            }
        }
    }
}
