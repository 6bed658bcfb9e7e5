package com.amazon.webapp.intent;

import com.amazon.kindlestore.BaseOpenIntentData;

/**
 * This interface is responsible to handle open intents.
 * 
 * All Activities which can get Web App as subject from an external source, like
 * from a deeplink, should implement this interface handling all the open 
 * intents data and eventually redirecting to the Web App in the proper way,
 * checking also if the app should be switched off if launched from external 
 * source.
 * 
 */
public interface OpenIntentHandler {
    /**
     * Handles the intent for opening WebApplications.
     *                            
     * @return BaseOpenIntentData the result from handle Open intent, could be null
     */
    public BaseOpenIntentData handleOpenIntent();
}
