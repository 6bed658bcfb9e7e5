package com.amazon.kindlestore.eventbus;

import com.amazon.webapp.SWATLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation for the {@link EventTransport}
 */
public class EventTransportImpl implements EventTransport {

    private static final String LOG_TAG = "SWAT-" + "EventTransport";

    /**
     * Copied from the builder at construction, so later builder calls do not change this
     * transport. An empty set rejects every subscriber.
     */
    private final Set<Class<?>> baseClassSignatures = new HashSet<Class<?>>();
    private final EventBus eventBus;

    public static Builder getBuilder() {
        return new Builder();
    }

    protected EventTransportImpl( Builder builder ) {
        this.baseClassSignatures.addAll( builder.baseClassSignatures );
        // Each transport owns a separate EventBus, so events posted here reach only subscribers
        // registered on this instance.
        eventBus = new EventBus();
    }

    /**
     * True when the object is an instance of any allowed signature: the class itself, a subclass
     * or an implementer. A null argument throws NullPointerException at getClass.
     */
    protected boolean validEventSignature( Object pojo ) {
        for( Class<?> baseClassSignature : baseClassSignatures ) {
            if( baseClassSignature.isAssignableFrom( pojo.getClass() ) ) {
                return true;
            }
        }
        return false;
    }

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
    @Override
    public void register( Object subscriber ) {
        try {
            if ( validEventSignature( subscriber ) ) {
                eventBus.register( subscriber );
            }
            else {
                SWATLog.w( LOG_TAG, "Subscriber " + subscriber + " does not implement Class Signatures allowed on this EventBus." );
            }
        }
        catch ( EventBusException ex ) {
            SWATLog.w( LOG_TAG, ex.getMessage() );
        }
    }

    /**
     * Posts the given object to the subscribers registered on this event bus.
     *
     * @param pojo
     *      which you wish to post across the event bus
     */
    @Override
    public void post( Object pojo ) {
        SWATLog.d( LOG_TAG, "Eventbus object posted: " + pojo );
        // Posting is not filtered by signature, so any object can be posted.
        eventBus.post( pojo );
    }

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
    @Override
    public void unregister( Object subscriber ) {
        try {
            if ( validEventSignature( subscriber ) ) {
                eventBus.unregister( subscriber );
            }
            else {
                SWATLog.w( LOG_TAG, "Subscriber " + subscriber + " does not implement Class Signatures allowed on this EventBus." );
            }
        }
        catch ( IllegalArgumentException ex ) {
            SWATLog.w( LOG_TAG, "Subscriber " + subscriber + " was not registered before. Cannot unregister" );
        }
    }



    @Override
    public void cleanup() {

    }

    public static class Builder {

        private Set<Class<?>> baseClassSignatures = new HashSet<Class<?>>();

        /**
         * Package-private; other code obtains a builder through getBuilder().
         */
        Builder() {
        }

        public Builder withClassSignature( Class<?> baseClassSignature ) {
            baseClassSignatures.add( baseClassSignature );
            return this;
        }

        /**
         * Every build copies the current signature set, so one builder can produce several
         * transports.
         */
        public EventTransport build() {
            return new EventTransportImpl( this );
        }
    }

}
