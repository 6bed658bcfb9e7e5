package com.amazon.webapp.intent;

/**
 * Interface to handle replies from Intents.
 *
 */
public interface WebAppIntentReplyHandler {

    /**
     * @param method the method name of the msg reply
     * @param parameters the parameters for the method
     */
    void msgReplyReceived(String method, String parameters);
}
