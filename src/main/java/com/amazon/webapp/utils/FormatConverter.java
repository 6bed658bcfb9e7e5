/*
 * Converts JSON text into Android Bundles or Java Maps, and converts a Bundle back into a
 * JSONObject. toBundle and toMap go through the parsed object's keys and read each value as a
 * string. They store that string, or recurse on it when isJSONObject accepts it. toJSON goes
 * through a Bundle's keys, recursing into nested Bundles.
 */
package com.amazon.webapp.utils;

import android.os.Bundle;

import com.amazon.webapp.SWATLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatConverter {

    private static final String LOG_TAG = "SWAT-FormatConverter";


    /**
     * Throws JSONException when s is not a JSON object. getString turns a number into its text, so
     * {"n":5} stores the string "5" under n.
     */
    public static Bundle toBundle(String s) throws JSONException {
        JSONObject obj = new JSONObject(s);
        Iterator it = obj.keys();

        Bundle bundle = new Bundle();

        while (it.hasNext()) {
            String key = (String)it.next();
            String v = obj.getString(key);
            if (isJSONObject(v)) {
                Bundle b = FormatConverter.toBundle(v);
                bundle.putBundle(key, b);
            } else {
                bundle.putString(key, v);
            }
        }
        return bundle;
    }

    /**
     * Does the same walk as toBundle, but into a HashMap, so the result's key order need not match
     * the JSON. The full input and output are written to the debug log.
     */
    public static Map<String, Object> toMap(String s) throws JSONException {
        JSONObject obj = new JSONObject(s);
        SWATLog.d(LOG_TAG, "Parsed string to the following JSON object=> " + obj.toString());
        Iterator it = obj.keys();

        Map<String, Object> map = new HashMap<String, Object>();

        while (it.hasNext()) {
            String key = (String)it.next();
            String v = obj.getString(key);
            if (isJSONObject(v)) {
                Map<String, Object> m = FormatConverter.toMap(v);
                map.put(key, m);
            } else {
                map.put(key, v);
            }
        }
        SWATLog.d(LOG_TAG, "Parsed to the following string=> " + map.toString());
        return map;
    }

    private static boolean isJSONObject(String v) {
        //TODO: Obtain list of string token or regular expression for testing if string is valid JSON.
        return false;
    }

    // helper method to marshall bundle into JSON
    public static JSONObject toJSON(Bundle b) throws JSONException {
        JSONObject obj = new JSONObject();
        if (b != null) {
            Iterator<String> it = b.keySet().iterator();
            String k = null;
            Object value = null;
            while (it.hasNext() ) {
                k = it.next();
                value = b.get(k);
                if (value instanceof Bundle) {
                    obj.put(k, toJSON((Bundle) value));
                } else if (value instanceof Integer) {
                    obj.put(k, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    obj.put(k, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    obj.put(k, ((Float) value).floatValue());
                } else if (value instanceof Double) {
                    obj.put(k, ((Double) value).doubleValue());
                }else {
                    // Strings, Booleans and every other non-number type are stored as their
                    // toString text, and a null value becomes JSON null. For example, a=1, b=true
                    // and c=null give {"a":1,"b":"true","c":null}.
                    obj.put(k, value == null ? JSONObject.NULL : value.toString());
                }
            }

        }
        return obj;
    }


}
