package com.amazon.kindlestore.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Base response from an external service. The response contains the data section, an optional error section, and the
 * request parameters section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseExternalServiceResponse<S, T>
{
    protected Map<S, T> data;
    protected Map<String, String> requestParams;
    protected Map<String, String> error;

    public Map<S, T> getData()
    {
        return data;
    }

    public Map<String, String> getRequestParams()
    {
        return requestParams;
    }

    /**
     * True whenever an error map is present, even an empty one.
     */
    public boolean hasError()
    {
        return error != null;
    }

    /**
     * Kept out of JSON serialization because it is derived. Missing "code" or "message" keys print
     * as "null". Without an error it returns an empty string.
     */
    @JsonIgnore
    public String getErrorMessage()
    {
        return (hasError()) ? String.format("Error Code[%s]; Error message description => %s", error.get("code"),
                                            error.get("message")) : "";
    }
    
    public Map<String, String> getError()
	{
		return error;
	}
}
