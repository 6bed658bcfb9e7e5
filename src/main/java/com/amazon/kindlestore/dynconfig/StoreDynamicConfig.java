/*
 * Persists dynamic config as string pairs in a private SharedPreferences file named
 * STORE_DYNAMIC_CONFIG. putAll and clearConfig stage their edits and apply them in one batch,
 * while the getters read straight from the preferences. Android shares one preferences object per
 * file name within a process, so every instance sees writes made through any other.
 */
package com.amazon.kindlestore.dynconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.dynconfig.DynamicConfig;

import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Implementation of DynamicConfig used for storing configs in SharedPreferences.
 */
public class StoreDynamicConfig extends DynamicConfig {

    private static final String LOG_TAG = "SWAT-DynCfg";

    private final SharedPreferences prefs;

    /**
     * Constructor
     */
    public StoreDynamicConfig(final Context context)  {
        prefs = context.getSharedPreferences("STORE_DYNAMIC_CONFIG", Context.MODE_PRIVATE);
    }

    @Override
    public void putAll(final Map<String, String> config) {
        final SharedPreferences.Editor editor = prefs.edit();
        // putAll only adds or overwrites; existing keys absent from the map keep their old values.
        for (final String key : config.keySet()) {
            final String val = config.get(key);
            SWATLog.i(LOG_TAG, String.format("Putting config '%s' with value '%s'", key, val));
            editor.putString(key, val);
        }
        // apply() is async, commit is sync
        editor.apply();
    }

    @Override
    @CheckForNull
    public String getValue(final String configKey) {
        return prefs.getString(configKey, null);
    }

    @Override
    public String getValue(final String configKey, final String defaultConfigValue) {
        final String returnVal = prefs.getString(configKey, defaultConfigValue);
        // contains is checked separately because a stored value equal to the default would
        // otherwise look the same. The check only changes the log message, not the returned value.
        if (!prefs.contains(configKey)) {
            SWATLog.d(LOG_TAG, String.format("configKey '%s' not found in shared prefs, using "
                    + "default '%s'", configKey, returnVal));
        } else {
            SWATLog.d(LOG_TAG, String.format("configKey '%s' found in shared prefs, with value '%s'",
                    configKey, returnVal));
        }
        return returnVal;
    }

    @Override
    public void clearConfig() {
        final SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in the file. Because apply updates memory at once, reads after
        // this call already see an empty config.
        editor.clear();
        // apply() is async, commit is sync
        editor.apply();
    }
}
