package com.amazon.webapp.jscommunication;

import com.amazon.webapp.SWATLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tool to handle the returning process.
 *
 */
public class NativeHostReturner {

    /**
     * Log tag.
     */
    private static final String LOG_TAG = "SWAT-NativeHostRet";

    private static final String ERROR = "error";
    private static final String ERROR_MESSAGE = "errorMessage";


    /**
     * Indicates if there is no request id.
     */
    private static final long NO_REQUEST_ID = -1; //must be invalid request ID

    private final NativeHost nativeHost;

    private final JSONObject returnObj;

    private long requestId;

    /**
     * The constructor for the native host.
     *
     * @param theNativeHost the native host instance
     */
    public NativeHostReturner(final NativeHost theNativeHost) {
        this.nativeHost = theNativeHost;
        this.returnObj = new JSONObject();
        this.requestId = NO_REQUEST_ID;
    }

    /**
     * Sets the request id.
     *
     * @param theRequestId the request id
     */
    public void setRequestId(final long theRequestId) {
        this.requestId = theRequestId;
        // Marks the id as pending in NativeHost so the web app sees the request returns a value.
        this.nativeHost.addRequestHasReturnVal(theRequestId);
    }

    /**
     * Returns now.
     */
    public void returnNow() {
        // setRequestId must be called first.
        if (this.requestId == NO_REQUEST_ID) throw new IllegalArgumentException(
                "No request ID set for returner");
        try {
            // Sends the envelope built by JSONParams. returnObj is not cleared, so a second call
            // resends the same fields plus any added since.
            final JSONParams params = new JSONParams(this.requestId, this.returnObj);
            this.nativeHost.triggerNativeMessage(params.toString());
        } catch (final JSONException e) {
            SWATLog.e(LOG_TAG, "Unexpected JSONException returning null to web app", e);
        }
    }

    /**
     * Records an exception in the eventual fields we send back to the web app.
     * @param e the exception to pass back
     */
    public void error(final Exception e) {
        // A null exception reports "unknown". A null message becomes a null value, and
        // JSONObject.put then removes errorMessage instead of setting it.
        error(e != null ? e.getMessage() : "unknown");
    }

    /**
     * Sets error.
     *
     * @param theErrorMessage the error message
     */
    public void error(final String theErrorMessage) {
        // Sets "error": true and the message, replacing any earlier values for these keys.
        this.put(ERROR, true);
        this.put(ERROR_MESSAGE, theErrorMessage);
    }

    /**
     * Sets the key-value pair in the JSON obj.
     *
     * @param key the key to put
     * @param val the value to put
     */
    public void put(final String key, final boolean val) {
        try {
            // Any JSONException is logged and the key is left unset; the returner stays usable.
            this.returnObj.put(key, val);
        } catch (final JSONException e) {
            SWATLog.e(LOG_TAG, "Unexpected JSON exception", e);
        }
    }

    /**
     * Sets the key-value pair in the JSON obj.
     *
     * @param key the key to put
     * @param val the value to put
     */
    public void put(final String key, final int val) {
        try {
            this.returnObj.put(key, val);
        } catch (final JSONException e) {
            SWATLog.e(LOG_TAG, "Unexpected JSON exception", e);
        }
    }

    /**
     * Sets the key-value pair in the JSON obj.
     *
     * @param key the key to put
     * @param val the value to put
     */
    public void put(final String key, final String val) {
        try {
            this.returnObj.put(key, val);
        } catch (final JSONException e) {
            SWATLog.e(LOG_TAG, "Unexpected JSON exception", e);
        }
    }

    /**
     * Sets the key-value pair in the JSON obj.
     *
     * @param key the key to put
     * @param val the value to put
     */
    public void put(final String key, final long val) {
        try {
            this.returnObj.put(key, val);
        } catch (final JSONException e) {
            SWATLog.e(LOG_TAG, "Unexpected JSON exception", e);
        }
    }

}
