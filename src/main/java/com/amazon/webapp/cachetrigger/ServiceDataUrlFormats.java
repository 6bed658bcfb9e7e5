package com.amazon.webapp.cachetrigger;

import android.content.Context;
import android.util.Log;

import com.amazon.kindlestore.KindleStoreOpenIntentHandler;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.api.NativeConfig;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.JacksonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class that reads from NativeConfig to determine what the url for webview service data
 * should look like.
 */
public class ServiceDataUrlFormats {
    protected static final String LOG_TAG = "SWAT-UrlFormats";
    public static final String NATIVE_CONFIG_KEY = "urlformats";
    public static final String NOT_IN_SHARED_PREFS = "NOT_IN_SHARED_PREFS";

    // Constants for verb parsing
    public static final String TERM = "term";
    public static final String ASIN = "asin";
    public static final String QUERY = "query";

    public static final String GET_DETAIL = "getDetail";
    public static final String GET_BOOKS = "getBooks";

    private static final String METRIC_URL_FORMATS_VALID = "urlFormatsValid";

    private final Context context;
    private ServiceDataUrlFormatsModel formats;

    /**
     * Public constructor which takes a context and intializes the object.
     *
     * @param context data in context
     */
    public ServiceDataUrlFormats(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Initializes the data from NativeConfig and stores it in the formats if present.
     */
    private void initialize() {
        // With no config value formats stays null and every generate method returns null.
        String rawJson = NativeConfig.getConfigValue(this.context, NATIVE_CONFIG_KEY);
        if (rawJson != null) {
            try {
                formats = JacksonUtil.readValue(rawJson, ServiceDataUrlFormatsModel.class);
            } catch (IOException e) {
                SWATLog.e(LOG_TAG, "Error trying to parse json", e);
                // The counter value 0 marks an unusable config, 1 a valid one.
                WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO, LOG_TAG, METRIC_URL_FORMATS_VALID, 0);
                return;
            }
            // A config missing either map is treated as if there were none.
            if(this.formats.getBaseUrls() == null || this.formats.getUrlParamsFormats() == null) {
                this.formats = null;
                WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO, LOG_TAG, METRIC_URL_FORMATS_VALID, 0);
            }
            else {
                WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO, LOG_TAG, METRIC_URL_FORMATS_VALID, 1);
            }
        }
    }

    /**
     * Uses the given IntentHandler to generate a Service Data Url
     *
     * @param intentHandler Object that holds intent parameter data
     * @return String url to get service data, null if there was a problem
     */
    public String generateServiceDataUrlFromIntentHandler(KindleStoreOpenIntentHandler intentHandler) {
        if(this.formats == null) {
            return null;
        } else {
            Map<String, String> parameters = intentHandler.getParameters();
            Map<String, String> serviceDataParameters = new HashMap<String, String>();

            // Stays null for intents that are neither detail nor search, and a null type makes
            // generateServiceDataUrl return null.
            String serviceDataCallType = null;

            if(intentHandler.isDetailIntent()) {
                // Detail intent
                serviceDataCallType = ServiceDataUrlFormats.GET_DETAIL;
                serviceDataParameters.put(ServiceDataUrlFormats.ASIN, parameters.get(ServiceDataUrlFormats.ASIN));
            } else if(intentHandler.isSearchIntent()) {
                // Search intent
                serviceDataCallType = ServiceDataUrlFormats.GET_BOOKS;
                // The query is added only when a term parameter exists; spaces become plus signs,
                // so "harry potter" becomes "harry+potter".
                if(parameters.containsKey(ServiceDataUrlFormats.TERM)) {
                    // Plus signs will be parsed as spaces so be sure to put them back
                    serviceDataParameters.put(ServiceDataUrlFormats.QUERY, parameters.get(ServiceDataUrlFormats.TERM).replace(" ", "+"));
                }
            }

            // Take the service data type and the parameters and build a service data url
            return generateServiceDataUrl(serviceDataCallType, serviceDataParameters);
        }
    }
    /**
     * Generates service data url if bundle was provisioned correctly.
     * Optional parameters that do not exist in the formatting will be dropped.
     *
     * @param type String key of the type of service data call
     * @param params Strings in key, value pairs of the required parameters
     * @return url which can perform the desired service data call
     */
    public String generateServiceDataUrl(String type, Map<String, String> params) {
        // If formats, type or params are missing return null
        if(this.formats == null || type == null || params == null) {
            return null;
        }
        // Get necessary information from the json
        List<String> formatForType = this.formats.getUrlParamsFormats().get(type);
        final String baseUrl = this.formats.getBaseUrls().get(type);
        // A type missing from either part of the config has no url.
        if (formatForType == null || baseUrl == null) {
            return null;
        }
        // Every kept parameter is appended with a leading '&', so the base url must already hold
        // its '?'. Example: base "B?a=1" with {asin: X} gives "B?a=1&asin=X". Values are not
        // URL-encoded.
        StringBuilder url = new StringBuilder(baseUrl);

        // Loop over the parameters and join them by & while only adding valid parameters
        for (String param : params.keySet()) {
            // Parameters not listed for this type are dropped; their order follows HashMap
            // iteration.
            if (formatForType.contains(param)) {
                url.append("&").append(param).append("=").append(params.get(param));
            }
        }

        return url.toString();
    }

    /**
     * Checks whether the passed in url from the client is calling getDetail
     * via the ServiceDataAPI
     * @param url of the service data call
     * @return true if getDetail is present
     */
    public static boolean isGetDetailCall(String url) {
        // Plain substring test anywhere in the url, query included.
        return url.contains(GET_DETAIL);
    }

    /**
     * Checks whether the passed in url from the client is calling getBooks
     * via the ServiceDataAPI
     * @param url of the service data call
     * @return true if getBooks is present
     */
    public static boolean isGetBooksCall(String url) {
        return url.contains(GET_BOOKS);
    }
}
