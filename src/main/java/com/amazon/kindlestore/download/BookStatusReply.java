/*
 * Holds the download state reported for one book, identified by ASIN and type, and maps CMS item
 * locations onto BookStatus values. A new reply starts as UNAVAILABLE with zero percent
 * downloaded, and setStatus and setPercentDownloaded are its only mutators. In JSON the status
 * appears as its integer value under the key status rather than as the enum name, and the enum
 * getter is ignored.
 */
package com.amazon.kindlestore.download;

import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindlestore.utils.KindleStoreBookID;
import com.amazon.webapp.SWATLog;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The download status reported for a single book.
 */
public class BookStatusReply {

    private static final String LOG_TAG = "SWAT-BookStatReply";

    /** The status of this book (default == UNAVAILABLE). */
    private BookStatus status = BookStatus.UNAVAILABLE;

    /** The percent downloaded of the book (default = 0.0). */
    private double percentDownloaded = 0.0;

    private final String asin;
    private final String type;
    /**
     * Raw location last passed to setStatus, kept before translation.
     */
    private ItemLocation cmsStatus;

    public BookStatusReply(String asin, String type) {
        this.asin = asin;
        this.type = type;
    }

    /**
     * Terminal means AVAILABLE or DOWNLOAD_FAILURE. Because CLOUD_ONLY and BEING_RESTORED are
     * mapped to DOWNLOAD_FAILURE in setStatus, those locations also count as terminal.
     */
    @JsonIgnore
    public boolean isTerminalStatus() {
        return status == BookStatus.AVAILABLE || status == BookStatus.DOWNLOAD_FAILURE;
    }

    /**
     * Builds a new ID object on each call from the stored ASIN and type.
     */
    public KindleStoreBookID getId() {
        return new KindleStoreBookID(asin, type);
    }

    public double getPercentDownloaded() {
        return percentDownloaded;
    }

    @JsonIgnore
    public BookStatus getStatus() {
        return this.status;
    }

    /**
     * Serialized form of the status: for example, QUEUED is written as 4 and
     * DOWNLOADING_AND_AVAILABLE as 6.
     */
    @JsonProperty("status")
    public Integer getStatusValue() {
        return this.status.getValue();
    }

    public void setPercentDownloaded(double percentDownloaded) {
        this.percentDownloaded = percentDownloaded;
    }

    @JsonIgnore
    public void setStatus(ItemLocation cmsStatus) {
        this.cmsStatus = cmsStatus;
        // The raw location is stored before the switch runs. Locations not listed here fall to
        // UNAVAILABLE through the default case. DOWNLOADING_OPENABLE gets its own status because
        // the book can be opened while the download is still running.
        switch(cmsStatus) {
            case CLOUD_ONLY:
            case DOWNLOADING_ERROR_RETRYABLE:
            case DOWNLOADING_ERROR_FAILED:
            case DOWNLOADING_ERROR_INSUFFICIENT_STORAGE:
            case BEING_RESTORED:
                this.status = BookStatus.DOWNLOAD_FAILURE;
                break;
            case DOWNLOADING_PAUSED:
            case DOWNLOADING_ACTIVE:
            case DOWNLOADING_PAUSED_WAITING_TO_RETRY:
            case DOWNLOADING_PAUSED_WAITING_FOR_NETWORK:
            case DOWNLOADING_PAUSED_QUEUED_FOR_WIFI:
                this.status = BookStatus.DOWNLOADING;
                break;
            case LOCAL:
            case LOCAL_ONLY:
                this.status = BookStatus.AVAILABLE;
                break;
            case CLOUD_DOWNLOADABLE:
                this.status = BookStatus.REMOTELY_AVAILABLE;
                break;
            case DOWNLOADING_QUEUED:
                this.status = BookStatus.QUEUED;
                break;
            case DOWNLOADING_OPENABLE:
                this.status = BookStatus.DOWNLOADING_AND_AVAILABLE;
                break;
            default:
                this.status = BookStatus.UNAVAILABLE;
                break;
        }
        SWATLog.i(LOG_TAG, "Translated item cmsWhereabouts => " + cmsStatus + " to book status => " +
                this.status);
    }
}
