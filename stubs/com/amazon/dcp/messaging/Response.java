/*
 * Stand-in for the device's messaging service (com.amazon.dcp.messaging), which cannot be had here: a
 * TODO message is read from the intent that delivers it, and a response is broadcast.
 */
package com.amazon.dcp.messaging;

public class Response {
    private final String id;
    private final int status;
    private final String message;

    public Response(String id, int status, String message) {
        this.id = id;
        this.status = status;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
