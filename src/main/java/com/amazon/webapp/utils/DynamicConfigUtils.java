package com.amazon.webapp.utils;

import java.util.HashMap;

public class DynamicConfigUtils {
    
    /**
     * Returns the web app configuration. This base implementation has none and returns null.
     * @return null
     */
    public HashMap<String, String> getWebAppConfig() {
        // Callers must handle null; subclasses can override this to supply a map.
        return null;
    }
}
