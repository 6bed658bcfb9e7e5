package com.amazon.kindlestore.eventbus.events;

/**
 * Event carrying data for the left navigation panel.
 *
 * @param T
 *      type of the carried message
 */
public class LeftNavPanelDataEvent< T > {

    /**
     * Stored as given; null is not rejected.
     */
    private final T message;

    public LeftNavPanelDataEvent( T message ) {
        this.message = message;
    }

    public T getMessage() {
        return message;
    }
}
