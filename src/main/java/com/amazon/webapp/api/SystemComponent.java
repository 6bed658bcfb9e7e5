/*
 * Exposes four device operations to the web page: hiding the soft keyboard, checking whether a
 * download of a given size may start, showing a native dialog, and reporting the active network
 * type. The three query methods answer through a NativeHostReturner that carries the page's
 * request id and is sent with returnNow; dismissKeyboard sends no answer. Only showDialog can
 * defer its answer, by handing the returner to the dialog, which must then respond instead. All
 * methods use the activity set on the base component.
 */
package com.amazon.webapp.api;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.jscommunication.JSONParams;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.jscommunication.NativeHostReturner;
import com.amazon.webapp.utils.DialogCreator;
import com.amazon.webapp.utils.NetworkConnectivityUtility;
import com.amazon.webapp.utils.SWATDownloadUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * SWAT SystemComponent
 *
 * Implements the following SWAT APIs:
 * - dismissKeyboard() to force keyboard dismissal
 * - canDownload() to determine if sufficient conditions exist to allow a download
 * - showDialog() to query native for customized dialog creation and display
 * - getActiveNetworkType() to get current network type
 *
 */
public class SystemComponent extends BaseWebAppComponent {
    private static final String LOG_TAG = "SWAT-System";
    private static final String JS_INTERFACE_NAME = "SYSTEM";
    private final List<String> JS_METHODS = new ArrayList<String>();

    private static final String DISMISS_KEYBOARD = "dismissKeyboard";
    private static final String CAN_DOWNLOAD = "canDownload";
    private static final String SHOW_DIALOG = "showDialog";
    private static final String GET_ACTIVE_NETWORK_TYPE = "getActiveNetworkType";

    public SystemComponent(int requestCode) {
        this.JS_METHODS.add(DISMISS_KEYBOARD);
        this.JS_METHODS.add(CAN_DOWNLOAD);
        this.JS_METHODS.add(SHOW_DIALOG);
        this.JS_METHODS.add(GET_ACTIVE_NETWORK_TYPE);
    }

    @Override
    public void handleResult(int requestCode, Intent data) {
        return;
    }

    @Override
    public String getJavascriptInterfaceName() {
        return "nativehost_" + JS_INTERFACE_NAME;
    }

    @Override
    public List<String> getJavascriptInterfaceMethods() {
        return JS_METHODS;
    }

    @JavascriptInterface
    public void dismissKeyboard(String params) {
        SWATLog.d(LOG_TAG, "Dismissing keyboard " + params);
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the web view's window token; flags 0 adds no HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS
        // restriction, so the keyboard is hidden however it was opened.
        imm.hideSoftInputFromWindow(activity.getActivityWebview().getWindowToken(), 0);
    }

    /**
     * This interface method will call SWATDownloadUtility to determine if a download can begin.
     * The params is a JSON-encoded char array with the following format
     *      {requestId:number,size:number}
     *
     *  The size is the size in bytes of the file that intends to be downloaded.  This method
     *  returns a response to JS with a result formatted as follows:
     *      {"canDownload":true|false,
     *          "reason":string}
     *  where reason is a String based on the canDownload reason enum.  A missing or
     *  non-positive size is answered with an error.
     *
     * @param params (refer to description above)
     */
    @JavascriptInterface
    public void canDownload(String params) {
        NativeHostReturner returner =
                new NativeHostReturner(NativeHost.getInstance());
        try {
            //JSON Params are: {size:number}
            JSONParams jsonObj = new JSONParams(params);
            long requestId = jsonObj.getRequestId();
            // Set before the size is read so the "bad args" error below still carries the request
            // id.
            returner.setRequestId(requestId);

            // A missing size becomes 0 and is rejected like a negative one: {"requestId":3} or
            // {"requestId":3,"size":-5} both get the "bad args" error.
            long size =(jsonObj.has("size")? jsonObj.getLong("size") : 0);
            if (size > 0) {
                SWATDownloadUtility.CanDownloadReason reason =
                        SWATDownloadUtility.canDownload(activity,size);
                returner.put("reason",reason.toString());
                // Only NOT_WIFI_AND_OVER_LIMIT forbids the download; every other reason answers
                // true, and the reason string is sent either way.
                returner.put("canDownload",
                        reason != SWATDownloadUtility.CanDownloadReason.NOT_WIFI_AND_OVER_LIMIT);
            } else {
                returner.error("bad args");
            }
        } catch (JSONException e) {
            SWATLog.e(LOG_TAG,"error parsing JSONObject, disabling download",e);
            returner.error(e);
        }

        // Runs on every path, so the page receives exactly one answer: the result, "bad args" or
        // the parse error.
        returner.returnNow();

        return;
    }

    /**
     * This interface method will allow JS to create/display a platform dialog.
     * The params is a JSON-encoded char array with the following format
     *  {requestId:number, dialogClassName:class, responseRequired:bool}
     *
     *  The dialogClassName property is the dialog class name passed to DialogCreator.
     *
     *  If responseRequired is set, the returner is handed to the DialogCreator, which is then
     *  responsible for answering JS; otherwise the response is returned immediately.
     *
     * @param params (refer to description above)
     */
    @JavascriptInterface
    public void showDialog(String params) {
        NativeHostReturner returner =
                new NativeHostReturner(NativeHost.getInstance());
        // Declared outside the try so the check after the catch can decide who sends the answer.
        boolean responseRequired = false;
        try {
            JSONParams jsonParams = new JSONParams(params);
            long requestId = jsonParams.getRequestId();
            returner.setRequestId(requestId);

            String dialogClassName = jsonParams.getString("dialogClassName");
            // A missing dialogClassName makes getString throw before any dialog is built, so the
            // parse error is returned at once.
            DialogCreator dialogCreator = new DialogCreator(activity, dialogClassName);

            // A missing flag defaults to false, meaning the answer is sent here right after the
            // dialog is shown.
            responseRequired =(jsonParams.has("responseRequired")
                    ? jsonParams.getBoolean("responseRequired") : false);

            if (responseRequired) {
                SWATLog.d(LOG_TAG, "responseRequired for dialog");
                // From here on DialogCreator owns the returner and is responsible for answering
                // the page later.
                dialogCreator.setReturner(returner);
            }

            dialogCreator.showAlertDialog();
        } catch (JSONException e) {
            SWATLog.e(LOG_TAG,"error creating dialog; can't show dialog",e);
            returner.error(e);
            // Reset so that, whichever step failed, the stored error is sent below rather than
            // left to a dialog that may never answer.
            responseRequired = false;
        }

        // Exactly one party answers: this method when no response is required, otherwise the
        // DialogCreator holding the returner.
        if(! responseRequired) {
            returner.returnNow();
        }

        return;
    }

    /**
     * This interface method will call NetworkConnectivityUtility to get the type of the active
     * network.
     * The params is a JSON-encoded char array with the following format
     *      {requestId:number}
     *
     *  This method returns a response to JS with a result formatted as follows:
     *      {"networkType":<networkType>}
     *
     * @param params (refer to description above)
     */
    @JavascriptInterface
    public void getActiveNetworkType(String params) {
        NativeHostReturner returner =
                new NativeHostReturner(NativeHost.getInstance());
        try {
            JSONParams jsonParams = new JSONParams(params);
            long requestId = jsonParams.getRequestId();
            returner.setRequestId(requestId);
            // The enum value from NetworkConnectivityUtility is sent as its toString form under
            // networkType.
            returner.put("networkType",
                    NetworkConnectivityUtility.getActiveNetworkType(activity).toString());
        } catch (JSONException e) {
            SWATLog.e(LOG_TAG,"error parsing JSONObject, can't get network type",e);
            returner.error(e);
        }

        // Sends the network type or the parse error; the page always receives one answer.
        returner.returnNow();
        return;
    }
}
