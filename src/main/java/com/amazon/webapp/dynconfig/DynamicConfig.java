package com.amazon.webapp.dynconfig;

import android.content.Context;

import com.amazon.kindlestore.dynconfig.StoreDynamicConfig;

import java.util.Map;

/**
 * The dynamic configuration values to be sent to the web app.
 *
 */
public abstract class DynamicConfig {
    private static DynamicConfig instance = null;

    /**
     * The first call fixes the implementation for the life of the process. A null context picks
     * CentralDynamicConfig, any other picks StoreDynamicConfig. The contexts of later calls are
     * ignored, so the first caller's context is the one StoreDynamicConfig keeps.
     */
    public static synchronized DynamicConfig getInstance(final Context context) {
        if (instance == null) {
            if (context == null) {
                instance = new CentralDynamicConfig();
            } else {
                instance = new StoreDynamicConfig(context); 
            }
        }

        return instance;
    }

    /**
     * Sets the config into the central store.
     *
     * @param config the key-value pairs to set in the config store
     */
    public abstract void putAll(final Map<String, String> config);

    /**
     * Gets the value from the config store.
     *
     * @param configKey the key to get the value for
     *
     * @return the config value
     */
    public abstract String getValue(final String configKey);
    
    /**
     * Gets the value from the config store.
     *
     * @param configKey the key to get the value for
     * @param defaultValue the default value
     * @return the config value
     */
    public abstract String getValue(final String configKey, final String defaultValue);

    /**
     * Clears the config from the config store.
     */
    public abstract void clearConfig();
}
