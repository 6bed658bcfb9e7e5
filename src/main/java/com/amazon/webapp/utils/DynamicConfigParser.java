package com.amazon.webapp.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses in a raw String from dynamic config and places that information in a map
 * Relies on key:value pairs separated by newline characters. Ignores anything that is
 * not a key/value pair.
 * 
 *
 */
public class DynamicConfigParser {
    public static Map<String, String> getValues(String todoContents) {
        String[] rawKeyValues = todoContents.split("\n");
        Map<String, String> configValues = new HashMap<String, String>();
        for (String s : rawKeyValues) {
            String[] kv = s.split(":", 2);
            if (kv.length > 1) {
                configValues.put(kv[0], kv[1]);
            }
            // lines without a ':' separator are ignored.
        }
        return configValues;
    }
}
