package com.amazon.kindlestore;

/**
 * Subclasses supply the URL once at construction, and it is never reassigned afterwards.
 */
public abstract class BaseOpenIntentData {

    protected final String openUrl;

    public BaseOpenIntentData(final String openUrl) {
        this.openUrl = openUrl;
    }

    /**
     * Get the URL to load.
     * 
     * @return the URL for the Kindle Store to load.
     */
    public String getOpenUrl() {
        return openUrl;
    }

}
