package com.amazon.kindlestore.eventbus;

/**
 * Marker interface intended for types that subscribe to the event bus.
 * <p/>
 * If the application's event bus is restricted to this class signature, only subscribers implementing
 * this interface can register with it; otherwise a SWAT warning is logged.
 */
public interface EventSubscriber {
}
