package com.amazon.webapp.cachetrigger;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Model object for the url formats block in the native config
 */
public class ServiceDataUrlFormatsModel {
    /**
     * Object holding the array elements that map the key names to the url parameters that they need
     * to have.
     *
     * For example getDetail key may return "urlParams": ["asin", "clientId"]
     */
    private final Map<String, List<String>> urlParamsFormats;

    /**
     * Maps the key names to urls that the api calls should start with
     */
    private final Map<String, String> baseUrls;

    /**
     * Constructor used by jackson.
     *
     * @param urlParamsFormats Loaded from the configs
     * @param baseUrls         Loaded from the configs
     */
    public ServiceDataUrlFormatsModel (
            @JsonProperty("urlParamsFormats") Map<String, List<String>> urlParamsFormats,
            @JsonProperty("baseUrls") Map<String, String> baseUrls) {
        // unmodifiableMap throws NullPointerException for null, so both keys have to be present in
        // the JSON; getters hand out read-only views of the parsed maps.
        this.urlParamsFormats = Collections.unmodifiableMap(urlParamsFormats);
        this.baseUrls = Collections.unmodifiableMap(baseUrls);
    }

    public Map<String, List<String>> getUrlParamsFormats(){
        return this.urlParamsFormats;
    }

    public Map<String, String> getBaseUrls(){
        return this.baseUrls;
    }
}
