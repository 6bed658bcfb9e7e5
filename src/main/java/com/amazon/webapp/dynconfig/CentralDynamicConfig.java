package com.amazon.webapp.dynconfig;

import java.util.Map;

/**
 * The centralized storage for dynamic configuration values to be sent to the web app.
 *
 */
public class CentralDynamicConfig extends DynamicConfig {
    /**
     * Sets the config into the central store.
     *
     * @param config the key-value pairs to set in the config store
     */
    @Override
    public void putAll(Map<String, String> config) {

    }

    /**
     * Gets the value from the config store.
     *
     * @param configKey the key to get the value for
     *
     * @return the config value
     */
    @Override
    public String getValue(String configKey) {
        // Always null, so callers of this store must handle a missing value.
        return null;
    }

    /**
     * Gets the value from the config store.
     *
     * @param configKey the key to get the value for
     *
     * @return the config value
     */
    @Override
    public String getValue(String configKey, String defaultValue) {
        // The default is ignored here: this overload also returns null, never defaultValue.
        return null;
    }

    @Override
    public void clearConfig() {

    }
}
