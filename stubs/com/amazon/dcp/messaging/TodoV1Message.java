/*
 * Stand-in for the device's messaging service (com.amazon.dcp.messaging), which cannot be had here: a
 * TODO message is read from the intent that delivers it, and a response is broadcast.
 */
package com.amazon.dcp.messaging;

import android.content.Intent;

public class TodoV1Message {
    public static final String EXTRA_ID = "com.amazon.dcp.messaging.TODO_ID";
    public static final String EXTRA_TOPIC = "com.amazon.dcp.messaging.TODO_TOPIC";
    public static final String EXTRA_TEXT = "com.amazon.dcp.messaging.TODO_TEXT";

    private final String id;
    private final String topic;
    private final String textValue;

    private TodoV1Message(String id, String topic, String textValue) {
        this.id = id;
        this.topic = topic;
        this.textValue = textValue;
    }

    /** @return the message the intent carries, or null if it carries none */
    public static TodoV1Message constructMessageFromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_ID) == null || intent.getStringExtra(EXTRA_TOPIC) == null) {
            return null;
        }
        return new TodoV1Message(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_TOPIC),
                intent.getStringExtra(EXTRA_TEXT));
    }

    public String getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public String getTextValue() {
        return textValue;
    }
}
