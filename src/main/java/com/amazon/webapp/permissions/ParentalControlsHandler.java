/*
 * Connects the webapp's parental-control JavaScript calls to device settings and answers them
 * through sendMessageToWebview. setActivity must run before either JavaScript method, because it
 * builds the DAO that the list request reads and registers the purchase permission in that DAO's
 * shared list. When purchases are password protected, a value request stores the parsed request
 * and an empty reply array, starts the password prompt with pcIntentRequestCode and waits.
 * handleResult then appends the purchase reply and sends the request and reply together. The
 * pending request and its reply array are the state shared across these calls, and a successful
 * send clears both.
 */
package com.amazon.webapp.permissions;

import android.content.Intent;
import android.provider.GlobalControlSettingsProvider;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindlestore.permissions.KindleStoreDeviceControlsHandler;
import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.permissions.PermissionData.ResponseCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ParentalControlsHandler works with ParentalControlsDAO to get permissions
 * and fulfill the web apps permission
 * API for Pin restrictions.
 *
 */
public class ParentalControlsHandler extends BaseWebAppComponent {

    private static final String LOG_TAG = "SWAT-PCHandler";

    /**
     * Counter name incremented on each JSONException caught while building or parsing permission
     * JSON in this class.
     */
    private final String PARSING_METRIC_NAME = "JSON-parse-error-count";
    /**
     * Timer metric name, stopped in evaluatePermissionRequests once every requested permission has
     * a reply.
     */
    private final String FETCH_PERMISSIONS_VALUES_TIME_METRIC_NAME = "timeToFetchPermissionsValues";

    // Permission prompt request code.
    private final int pcIntentRequestCode;

    /**
     * To avoid confusion. The javascript interface has two methods: 1)
     * getPermissionListRequest 2) getPermissionValueRequest And two events: 1)
     * permissionListReply 2) permissionValueReply
     */
    private final List<String> JS_METHODS = new ArrayList<String>();

    private ParentalControlsDAO parentalControlSettings;
    private GlobalControlSettingsProvider settingsProvider;
    private PermissionData permissionRequestData;
    /**
     * Replies for the pending request, in request order, so its length is the index of the next
     * permission to answer; null while no request is pending.
     */
    private JSONArray permissionResponseValues;
    /**
     * setActivity adds this to ParentalControlsDAO's static set, so the purchase permission is
     * among those that getPermissionListRequest reports and validatePermission accepts.
     */
    private final String[] kindleStorePermissionList = new String[] { "com.lab126.settings.purchase" };

    private MetricEvent fetchPermissionsValuesTimer;

    /**
     * Constructor
     * @param pcIntentRequestCode intent request code
     * @throws InvalidRequestCodeException invalid request code
     */
    public ParentalControlsHandler(final int pcIntentRequestCode) throws InvalidRequestCodeException {
        // startActivityForResult delivers a result only for request codes of 0 or more, and
        // handleResult depends on that result arriving.
        if (pcIntentRequestCode < 0) {
            throw new InvalidRequestCodeException(pcIntentRequestCode);
        }
        this.pcIntentRequestCode = pcIntentRequestCode;
        // These strings name the @JavascriptInterface methods below and must stay in step with
        // them.
        JS_METHODS.add("getPermissionListRequest");
        JS_METHODS.add("getPermissionValueRequest");

    }

    @Override
    public void setActivity(final BaseWebAppActivity activity) {
        super.setActivity(activity);
        // A new DAO is built on each call, but its permission set is static and a set, so adding
        // the same name again leaves one entry.
        parentalControlSettings = new ParentalControlsDAO(activity, kindleStorePermissionList);
        settingsProvider = new GlobalControlSettingsProvider(activity);
    }

    @Override
    public String getJavascriptInterfaceName() {
        return "nativehost_PARENTAL_CONTROLS";
    }

    /**
     * Returns the methods exposed to javascript.
     *
     * @return List of methods
     */
    @Override
    public List<String> getJavascriptInterfaceMethods() {
        return JS_METHODS;
    }


    @Override
    public void handleResult(final int resultCode, final Intent data) {
        // Appends one reply for the purchase permission and sends at once. The send then clears
        // the pending request, so a later result finds none and is dropped. The result mapping is:
        // OK gives 1, canceled gives 0, anything else gives 2.
        if (permissionResponseValues == null) {
            SWATLog.w(LOG_TAG, "No pending permission request for activity result " + resultCode);
            return;
        }
        try {
            final JSONObject permissionReply = generatePermissionReply("com.lab126.settings.purchase",
                    ResponseCode.responseCodeForActivityResult(resultCode));
            permissionResponseValues.put(permissionReply);
            sendPermissionValueReply();
        } catch (final JSONException jsonException) {
            SWATLog.e(LOG_TAG, "Error creating permission value reply", jsonException);
        }
    }


    /**
     * Answers the permission at the next index with the mapped result code, then lets
     * evaluatePermissionRequests send or move on. With no pending request, nextPermission returns
     * null and nothing happens. Example: a two-permission request with one reply so far answers
     * index 1.
     */
    private void reportPermissionResponse(final int resultCode) {
        final String permissionName = nextPermission();
        if (nextPermission() != null) {
            try {
                final JSONObject permissionReply = generatePermissionReply(permissionName, ResponseCode
                        .responseCodeForActivityResult(resultCode));
                this.permissionResponseValues.put(permissionReply);
            } catch (final JSONException jsonException) {
                SWATLog.e(LOG_TAG, "Error queuing permission response: ", jsonException);
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                        PARSING_METRIC_NAME);
            }

            evaluatePermissionRequests();
        }
    }

    /**
     * The index asked for equals the number of replies so far. An index past the end of the
     * request array, or an entry without permissionName, throws JSONException, which is counted
     * and gives null.
     */
    private String nextPermission() {
        try {
            if (permissionResponseValues == null || permissionRequestData == null) {
                SWATLog.d(LOG_TAG, "No permissions found");
            } else {
                final int responsesSoFar = permissionResponseValues.length();
                return permissionRequestData.getPermissionName(responsesSoFar);
            }
        } catch (final JSONException jsonException) {
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                    PARSING_METRIC_NAME);
        }
        return null;
    }

    @JavascriptInterface
    public void getPermissionListRequest(final String jsonCallback) {
        SWATLog.d(LOG_TAG, "ParentalControlHandler#getPermissionListRequest params:"+jsonCallback);
        try {
            // Each registered permission is reported as 0 when the PIN is on and its setting value
            // is true, otherwise as 1, so with the PIN off every permission reads 1.
            final JSONArray listValues = new JSONArray();
            for (final String permission : parentalControlSettings.getPermissionList()) {
                final boolean isRestricted = parentalControlSettings.permissionIsRestricted(permission);
                final JSONObject permissionReply = generatePermissionReply(permission, isRestricted ? ResponseCode
                        .RESULT_CANCELED : ResponseCode.RESULT_OK);
                listValues.put(permissionReply);
            }
            final JSONObject permissionListReply = new JSONObject();
            // Sends the API version (2.0) alongside the list.
            permissionListReply.put("parentalControlsVersion", PermissionData.PARENTAL_API_VERSION);
            permissionListReply.put("list", listValues);
            activity.sendMessageToWebview("permissionListReply", permissionListReply);
        } catch (final JSONException e) {
            SWATLog.e(LOG_TAG, "Error generating json permission list", e);
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                    PARSING_METRIC_NAME);
        }
    }

    /*
     * Replies to the webapp's javascript with permissionValueReply, prompting for the
     * purchase password first when purchases are password protected.
     */
    @JavascriptInterface
    public void getPermissionValueRequest(final String jsonPermissionRequest) {
        SWATLog.d(LOG_TAG, "ParentalControlsHandler#getPermissionValueRequest: "+jsonPermissionRequest);
        // Built on each call, so the purchase password setting is read fresh every time.
        KindleStoreDeviceControlsHandler deviceControlsHandler = new KindleStoreDeviceControlsHandler(activity);
        if (deviceControlsHandler.isPurchasePasswordProtected()) {
            try {
                SWATLog.i(LOG_TAG, "Pin is on. Purchase is password protected");
                // Parsing happens before the fields are replaced, so a malformed request throws
                // here and leaves any earlier pending request as it was.
                final PermissionData newData = new PermissionData(jsonPermissionRequest);
                final JSONArray newPermissions = new JSONArray();
                // Replaces any earlier pending request; that earlier request's reply is never
                // sent.
                permissionRequestData = newData;
                permissionResponseValues = newPermissions;
                Intent permissionIntent = deviceControlsHandler.getPasswordProtectPurchaseMessageIntent();
                SWATLog.i(LOG_TAG, "starting activity for result: " + permissionIntent.toUri(Intent.URI_INTENT_SCHEME) +
                        ", with requestCode " + pcIntentRequestCode);
                this.activity.startActivityForResult(permissionIntent, pcIntentRequestCode);
            } catch (final JSONException e) {
                SWATLog.e(LOG_TAG, "Error parsing jsonPermissionRequest: " + jsonPermissionRequest, e);
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                        PARSING_METRIC_NAME);
            }
        } else {
            // Purchase is not password protected: reply that the purchase permission is granted
            try {
                // Here permissionValue is the boolean true, not a ResponseCode integer. The
                // request echoed back is built locally and holds only the purchase permission, not
                // the webapp's own request.
                JSONObject purchaseReply = new JSONObject();
                purchaseReply.put("permissionName", "com.lab126.settings.purchase");
                purchaseReply.put("permissionValue", true);
                JSONArray rpl = new JSONArray();
                rpl.put(0, purchaseReply);

                JSONObject purchaseRequest = new JSONObject();
                purchaseRequest.put("permissionName", "com.lab126.settings.purchase");
                JSONArray req = new JSONArray();
                req.put(0, purchaseRequest);

                JSONObject obj = new JSONObject();
                obj.put("reply", rpl);
                obj.put("request", req);
                SWATLog.i(LOG_TAG, "Sending hacked permission value request:  "+obj.toString());
                activity.sendMessageToWebview("permissionValueReply", obj);
            } catch (JSONException jsonException) {
                SWATLog.e(LOG_TAG, "JSON Exception", jsonException);
            }

        }
    }

    /**
     * When the reply count matches the request count, stops the timer and sends. Otherwise, for a
     * valid next permission it starts the prompt, whose result returns through the activity. For
     * an unknown permission it appends code 2 and returns without prompting or sending. Example:
     * with three requested and three replies it sends; with three requested and one reply it
     * handles index 1.
     */
    private void evaluatePermissionRequests() {
        try {
            final int responsesSoFar = this.permissionResponseValues.length();
            if (this.permissionRequestData.getPermissionCount() == responsesSoFar) {
                SWATLog.d(LOG_TAG, "got all responses so far: " + responsesSoFar);
                WebAppMetrics.getInstance().stopTimer(fetchPermissionsValuesTimer ,
                        FETCH_PERMISSIONS_VALUES_TIME_METRIC_NAME);
                this.sendPermissionValueReply();
            } else {
                final String permissionName = this.permissionRequestData.getPermissionName(responsesSoFar);
                if (parentalControlSettings.validatePermission(permissionName)) {
                    final Intent permissionIntent = parentalControlSettings.getPermissionPromptIntent(permissionName);
                    activity.startActivityForResult(permissionIntent, pcIntentRequestCode);
                } else {
                    SWATLog.d(LOG_TAG, "permission is not valid " + permissionName);
                    final JSONObject permissionReply = generatePermissionReply(permissionName,
                            ResponseCode.UNKNOWN_PERMISSION);
                    this.permissionResponseValues.put(permissionReply);
                }
            }
        } catch (final JSONException e) {
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                    PARSING_METRIC_NAME);
        }
    }

    /**
     * Creates a permission reply for a single permission name and value
     *
     * @param permissionName
     * @param responseCode
     * @return the json object
     * @throws JSONException
     */
    private JSONObject generatePermissionReply(final String permissionName, final ResponseCode responseCode)
            throws JSONException {
        final JSONObject permission = new JSONObject();
        permission.put("permissionName", permissionName);
        // Stores the integer code, for example RESULT_OK gives 1 and UNKNOWN_PERMISSION gives 2.
        permission.put("permissionValue", responseCode
                .getCode());
        return permission;
    }

    private void sendPermissionValueReply() {
        try {
            final JSONObject permissionValueReplyParams = new JSONObject();
            // Echoes the parsed request object back so the webapp can pair each reply with what it
            // asked for.
            permissionValueReplyParams.put("request", this.permissionRequestData.getRequest());
            permissionValueReplyParams.put("reply", this.permissionResponseValues);

            this.activity.sendMessageToWebview("permissionValueReply", permissionValueReplyParams);

            // Cleared only after a send succeeds; on JSONException the pending request and replies
            // stay in place.
            this.permissionRequestData = null;
            this.permissionResponseValues = null;
        } catch (final JSONException e) {
            SWATLog.e(LOG_TAG, "Error replying to PermissionValueRequest", e);
            WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG,
                    PARSING_METRIC_NAME);
        }
    }

    /**
     * This is the exception that is thrown when the request code that the
     * webappcomponent wants to use for the parental controls functions is
     * not >= 0
     */
    public static class InvalidRequestCodeException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;

        public InvalidRequestCodeException(final int illegalCode) {
            super(String.format("Request code must be >= 0 to work with "
                    + "startActivityForResult(), " + "but you provided '%d'.", illegalCode));
        }
    }
}
