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
     * Builds a flat Bundle from JSON object text and throws JSONException when the text is not a
     * JSON object. Key order follows the JSON object's iteration and is not guaranteed.
     */
    public static Bundle toBundle(String s) throws JSONException {
        JSONObject obj = new JSONObject(s);
        Iterator it = obj.keys();

        Bundle bundle = new Bundle();

        while (it.hasNext()) {
            String key = (String)it.next();
            // getString turns numbers, booleans and nested values into text, so every entry is
            // stored as a String; for example {"n":5} yields "5".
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
     * Same conversion as toBundle, but into a HashMap whose values are Strings.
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
        // A null bundle yields an empty JSON object, and nested bundles become nested objects.
        JSONObject obj = new JSONObject();
        if (b != null) {
            Iterator<String> it = b.keySet().iterator();
            String k = null;
            Object obj_v = null;
            while (it.hasNext() ) {
                k = it.next();
                obj_v = b.get(k);
                if (obj_v instanceof Bundle) {
                    Bundle b_v = (Bundle)obj_v;
                    JSONObject json_val = toJSON(b_v);
                    obj.put(k, json_val);
                } else if (obj_v instanceof Integer) {
                    int int_v = ((Integer)obj_v).intValue();
                    obj.put(k, int_v);
                } else if (obj_v instanceof Long) {
                    long long_v = ((Long)obj_v).longValue();
                    obj.put(k, long_v);
                } else if (obj_v instanceof Float) {
                    float float_v = ((Float)obj_v).floatValue();
                    obj.put(k, float_v);
                } else if (obj_v instanceof Double) {
                    double double_v = ((Double)obj_v).doubleValue();
                    obj.put(k, double_v);
                }else {
                    obj.put(k, obj_v == null ? JSONObject.NULL : obj_v.toString());
                }
            }

        }
        return obj;
    }


}
