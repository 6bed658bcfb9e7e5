package com.amazon.kindlestore.eventbus.events;

/**
 * Event that may be posted when the Store Type is changed.
 *
 * See com.amazon.kindlestore.StorefrontContext for the enum typically passed in.
 */
public class StorefrontContextChangedEvent<T> {
    private final T storefrontContext;

    public StorefrontContextChangedEvent(T storefrontContext) {
        this.storefrontContext = storefrontContext;
    }

    public T getStorefrontContext() {
        return storefrontContext;
    }

    @Override
    public String toString() {
        // This is the text post() writes to the debug log, for example
        // "StorefrontContextChangedEvent (to BOOKSTORE)".
        return "StorefrontContextChangedEvent (to " + storefrontContext + ")";
    }
}
