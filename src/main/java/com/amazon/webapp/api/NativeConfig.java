/*
 * Lets the web page store and read string settings in one private shared-preferences file, and
 * lets native code read the same values through the static getConfigValue. set parses a key/value
 * pair and writes it in the background without answering the page; get looks up one key and
 * answers through a NativeHostReturner tagged with the page's request id. Both JavaScript methods
 * read the activity from the base component, so it must be set before the page calls them.
 */
package com.amazon.webapp.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.jscommunication.JSONParams;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.jscommunication.NativeHostReturner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.json.JSONException;

/**
 * SWAT NativeConfig Component
 *
 * This is a javascript interface component for managing application configuration values that are
 * stored in the native shared preferences.
 *
 */
public class NativeConfig extends BaseWebAppComponent {
    private static final String LOG_TAG = "SWAT-NativeConfig";
    private static final String JS_INTERFACE_NAME = "NativeConfig";
    /**
     * The single file shared by set, get and getConfigValue; changing the name leaves values
     * written under the old name unreachable.
     */
    private static final String WEBAPP_CONFIG_FILE = "WebAppConfig";

    // A non-standard configuration value for enabling rendering stats
    public static final String RENDERING_STATS_ENABLED = "renderingStatsEnabled";

    private static final String SET_NATIVE_CONFIG = "set";

    private static final String GET_NATIVE_CONFIG= "get";

    /**
     * Must match the method names set and get below, which are the names the host exposes to the
     * page.
     */
    private final List<String> JS_METHODS = new ArrayList<String>();

    public NativeConfig(int requestCode) {
        JS_METHODS.add(SET_NATIVE_CONFIG);
        JS_METHODS.add(GET_NATIVE_CONFIG);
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

    /**
     * Gets SWAT native configuration parameters
     *
     * @param context
     *            context to get shared preferences from
     * @param key
     *            name of configuration key
     * @return value of key or null if not found
     */
    @CheckForNull
    public static String getConfigValue(Context context, String key) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(WEBAPP_CONFIG_FILE, Context.MODE_PRIVATE);
        // A missing key yields the null default rather than an exception.
        return sharedPreferences.getString(key, null);
    }

    /**
     * Gson fills these private fields by name from the page's JSON, e.g. {"key":"a","value":"b"};
     * absent fields stay null.
     */
    private static class NativeConfigParams {
        private String key;
        private String value;
    }

    @JavascriptInterface
    public void set(String params) {
        try {
            // A null or empty params string gives a null config, so the field access below throws
            // and is absorbed by the catch.
            NativeConfigParams config = new Gson().fromJson(params, NativeConfigParams.class);
            SharedPreferences sharedPreferences =
                    activity.getSharedPreferences(WEBAPP_CONFIG_FILE, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            SWATLog.d(LOG_TAG, String.format("Setting webapp config '%s' to '%s'", config.key, config.value));
            // With SharedPreferences, putting a null value removes the key, so {"key":"a"} clears
            // a.
            editor.putString(config.key, config.value);
            // apply updates memory at once and writes to disk in the background; nothing is
            // reported back to the page.
            editor.apply();
        } catch (final RuntimeException e) {
            // Absorb any rogue exceptions at this JavaScript entry point
            SWATLog.e(LOG_TAG, "error parsing params, can't set config: " + params, e);
        }
    }

    /**
    * This interface method will get a SWAT native configuration value to javascript.  
    * Data is json with the following format, and is returned to javascript with the
    * response:
    *      {"key" : "rendering_stats"}
    *
    * @param params (refer to description above)
    */
    @JavascriptInterface
    public void get(String params) {
        NativeHostReturner returner = new NativeHostReturner(NativeHost.getInstance());
        try {
           JSONParams jsonParams = new JSONParams(params);
            long requestId = jsonParams.getRequestId();
            String key = jsonParams.getString("key");

            String value = getConfigValue(activity, key);
            returner.setRequestId(requestId);
            // A key that was never set puts null as configValue, which is still a successful
            // answer.
            returner.put("configValue",value);

            SWATLog.i(LOG_TAG, String.format("Getting webapp config '%s', value='%s'", key, value));
        } catch (JSONException e) {
            SWATLog.e(LOG_TAG, "error parsing JSONObject, can't get config", e);
            returner.error(e);
        }
        // Runs on both paths, so the page gets exactly one answer: the value or the stored error.
        returner.returnNow();
    }
}
