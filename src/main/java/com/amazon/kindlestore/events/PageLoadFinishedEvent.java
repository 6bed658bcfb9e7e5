package com.amazon.kindlestore.events;

/**
 * Event which is posted when a webview load is finished.
 */
public class PageLoadFinishedEvent {
}
