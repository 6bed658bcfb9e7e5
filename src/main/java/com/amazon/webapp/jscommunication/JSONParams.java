package com.amazon.webapp.jscommunication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tool to handle the abstracting/unwrapping of javascript-host communication JSON.
 *
 */
public class JSONParams extends JSONObject {

    /**
     * Required empty constructor.
     */
    public JSONParams() {
    }

    /**
     * Constructs JSON params from a raw json data.
     *
     * @param rawJSON the raw json data
     *
     * @throws JSONException if the data does not support parsing
     */
    public JSONParams(final String rawJSON) throws JSONException {
        super(rawJSON);
    }

    /**
     * Constructs JSON params from request id and other data.
     *
     * @param requestId the request id to set for the JSON params
     * @param params the parameters to set for the JSON params
     *
     * @throws JSONException if the data does not support parsing
     */
    public JSONParams(final long requestId, final JSONObject params) throws JSONException {
        // Builds the reply envelope, e.g.
        // {"__requestId":7,"method":"postMessageReply","params":{...}}.
        super();
        this.put(NativeHost.REQUEST_ID, requestId);
        this.put("method", "postMessageReply"); //TODO remove this stuff when we can
        this.put("params", params); //TODO remove this stuff when we can
    }

    /**
     * Gets the request id from the parameters.
     *
     * @return the request id
     *
     * @throws JSONException exception
     */
    public long getRequestId() throws JSONException {
        // A missing id raises IllegalArgumentException, not JSONException. A present but
        // non-numeric value still fails in getLong.
        if (!this.has(NativeHost.REQUEST_ID)) {
            throw new IllegalArgumentException("JSON had no requestID. This is required");
        }
        return this.getLong(NativeHost.REQUEST_ID);
    }
}
