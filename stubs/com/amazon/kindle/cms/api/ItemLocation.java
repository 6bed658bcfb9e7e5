/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

/** Where a library item's content is. */
public enum ItemLocation {
    CLOUD_ONLY, CLOUD_DOWNLOADABLE, LOCAL, LOCAL_ONLY, BEING_RESTORED,
    DOWNLOADING_QUEUED, DOWNLOADING_ACTIVE, DOWNLOADING_OPENABLE, DOWNLOADING_PAUSED,
    DOWNLOADING_PAUSED_WAITING_TO_RETRY, DOWNLOADING_PAUSED_WAITING_FOR_NETWORK,
    DOWNLOADING_PAUSED_QUEUED_FOR_WIFI, DOWNLOADING_ERROR_RETRYABLE, DOWNLOADING_ERROR_FAILED,
    DOWNLOADING_ERROR_INSUFFICIENT_STORAGE
}
