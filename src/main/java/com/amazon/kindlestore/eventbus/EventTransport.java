package com.amazon.kindlestore.eventbus;

/**
 * Event bus used to broadcast events across the application.
 * <p/>
 * This class is meant to deviate as little as possible from {@link de.greenrobot.event.EventBus} but
 * allows us to restrict subscription to objects of the allowed class signatures.
 */
public interface EventTransport {

    /**
     * Make sure your subscriber has been marked with the class signature that you are restricting
     * your event transport to. E.g. If you allow the application to create an event bus with class stamp
     * {@link java.io.Serializable} then this should be true for your subscriber if you desire
     * for it to receive events posted on this bus. <p>
     * If this does not hold and you still register it it will do nothing.
     *
     * @param subscriber
     *      subscriber object
     */
    void register( Object subscriber );

    /**
     * Make sure your subscriber has been marked with the class signature that you are restricting
     * your event transport to. E.g. If you allow the application to create an event bus with class stamp
     * {@link java.io.Serializable} then this should be true for your subscriber if you desire
     * to unregister with this bus. <p>
     * If this does not hold and you still try to unregister it it will do nothing.
     *
     * @param subscriber
     *      subscriber object POJO
     */
    void unregister( Object subscriber );

    /**
     * Posts the given object to the subscribers registered on this event bus.
     *
     * @param pojo
     *      which you wish to post across the event bus
     */
    void post( Object pojo );

    /**
     * Releases whatever the transport holds. EventTransportImpl leaves this empty, so it neither
     * clears registrations nor shuts the bus down, and subscribers still have to unregister
     * themselves.
     */
    void cleanup();
}
