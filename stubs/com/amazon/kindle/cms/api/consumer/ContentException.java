/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api.consumer), which
 * cannot be had here: reads the in-memory library of the com.amazon.kindle.cms.api stand-in.
 */
package com.amazon.kindle.cms.api.consumer;

public class ContentException extends Exception {
    public ContentException(String message) {
        super(message);
    }
}
