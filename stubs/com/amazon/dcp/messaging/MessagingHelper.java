/*
 * Stand-in for the device's messaging service (com.amazon.dcp.messaging), which cannot be had here: a
 * TODO message is read from the intent that delivers it, and a response is broadcast.
 */
package com.amazon.dcp.messaging;

import android.content.Context;
import android.content.Intent;

public class MessagingHelper {
    public static final String ACTION_RESPONSE = "com.amazon.dcp.messaging.TODO_RESPONSE";

    /** Sends the response to the messaging service; a null response sends nothing. */
    public static void respondTo(Context context, Response response) {
        if (response == null) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION_RESPONSE).putExtra("id", response.getId())
                .putExtra("status", response.getStatus()).putExtra("message", response.getMessage()));
    }
}
