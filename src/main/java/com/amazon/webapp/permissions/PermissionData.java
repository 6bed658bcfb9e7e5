package com.amazon.webapp.permissions;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to hold the data for a given permissionValueRequest and its accompanying results
 * 
 */
public class PermissionData {

    // Keys of the permission request JSON
    private static final String PERMISSION_NAME = "permissionName";
    /**
     * The request JSON is expected to look like {"request":[{"permissionName":"..."}, ...]}.
     */
    private static final String REQUEST = "request";

    /* package */final JSONObject requestObject;
    /* Version 2.0 of the parental controls API */
    /* package */static final double PARENTAL_API_VERSION = 2.0;

    /**
     * These are the values sent to the webapp, not Activity result codes. Activity.RESULT_OK is -1
     * and RESULT_CANCELED is 0.
     */
    public enum ResponseCode {
        RESULT_CANCELED(0), RESULT_OK(1), UNKNOWN_PERMISSION(2);

        private final int code;

        private ResponseCode(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        static ResponseCode responseCodeForActivityResult(final int resultCode) {
            switch (resultCode) {
            // Translates the activity result codes to the codes sent to the webapp
            case Activity.RESULT_OK:
                return RESULT_OK;
            case Activity.RESULT_CANCELED:
                return RESULT_CANCELED;
            // Every other result code, including custom codes from the prompt activity, maps to 2.
            default:
                return UNKNOWN_PERMISSION;
            }

        }
    }

    PermissionData(final String jsonPermission) throws JSONException {
        // Only the top-level JSON syntax is checked here. A missing "request" key throws later, in
        // the getters.
        this.requestObject = new JSONObject(jsonPermission);
    }

    int getPermissionCount() throws JSONException {
        // Reads the array again on every call. Throws JSONException when "request" is missing or
        // is not an array.
        return this.requestObject.getJSONArray(REQUEST).length();
    }

    String getPermissionName(final int index) throws JSONException {
        // Throws for an index past the end, so index == count means there are no more names.
        return this.requestObject.getJSONArray(REQUEST).getJSONObject(index).getString(PERMISSION_NAME);
    }

    JSONObject getRequest() {
        return this.requestObject;
    }
}
