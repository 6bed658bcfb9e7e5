package com.amazon.kindlestore.download;

/**
 * Status of books.
 */
public enum BookStatus {
    /**
     * Book is unavailable both remotely or locally.
     */
    UNAVAILABLE(0),
    /**
     * This book is available locally.
     */
    AVAILABLE(1),
    /**
     * This book is being downloaded.
     */
    DOWNLOADING(2),
    /**
     * This book encountered a download failure.
     */
    DOWNLOAD_FAILURE(3),
    /**
     * This book is queued.
     */
    QUEUED(4),
    /**
     * Book is not available locally, but is available for download.
     */
    REMOTELY_AVAILABLE(5),
    /**
     * This book is being downloaded, but is also available.
     */
    DOWNLOADING_AND_AVAILABLE(6);


    /**
     * The integer is what BookStatusReply writes to JSON as "status". Renumbering a constant
     * changes what readers of that JSON receive.
     */
    private BookStatus(int value) {
        this.status = value;
    }
    public int getValue() {
        return status;
    }
    private final int status;
}
