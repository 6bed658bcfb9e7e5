/*
 * Maps each identity broadcast to a lifecycle event from its action and data path, then hands any
 * matched event to a handler built on the receiving context. Broadcasts that map to no event are
 * only logged.
 */
package com.amazon.webapp.deviceevents;

import android.content.Context;
import android.content.Intent;

import com.amazon.identity.auth.device.api.MAPBroadcastReceiver;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.cms.CMSLifecycleEvent;
import com.amazon.webapp.cms.CMSLifecycleEventHandler;

/**
 * CMS Lifecycle events receiver -> Receives intents indicating when to take
 * actions to handle a CMS lifecycle event.
 */
public class CMSLifecycleEventsReceiver extends MAPBroadcastReceiver {
    private static final String LOG_TAG = "SWAT-CMSRec";

    @Override
    public void backwardsCompatibleOnReceive(Context context, Intent intent) {
        SWATLog.d(
                LOG_TAG,
                String.format("Handling the following broadcast=>%s, extras=>%s",
                        intent, intent.getExtras()));
        // A new handler is created on every broadcast, including broadcasts that turn out to match
        // no event.
        CMSLifecycleEventHandler eventHandler = new CMSLifecycleEventHandler(context);
        String dataPath = null;
        if (intent.getData() != null) {
            dataPath = intent.getData().getPath();
        }
        CMSLifecycleEvent event = CMSLifecycleEvent.getEventForAction(intent.getAction(), dataPath);
        // A null result means the action and path pair is not a known lifecycle event, so nothing
        // is handled.
        if (event != null) {
            eventHandler.handle(event);
        }
    }
}
