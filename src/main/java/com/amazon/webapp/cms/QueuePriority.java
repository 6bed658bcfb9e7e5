package com.amazon.webapp.cms;

/**
 * The priority of CMS operations. LOW priority operations are only processed right away when
 * the app is not in the foreground; HIGH priority operations are processed immediately.
 */
public enum QueuePriority {
    // Normal operations
    LOW,

    // High operations
    HIGH
}
