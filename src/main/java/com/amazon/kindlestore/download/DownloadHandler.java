/*
 * Listens for CMS broadcasts about one tracked book and keeps a BookStatusReply for it up to date.
 * Only download updates are acted on; the add, update, delete and thumbnail callbacks do nothing.
 * An update is applied only when its CMS type is in the configured set and its key parses to an ID
 * equal to the tracked one. Progress and location are then copied into the reply, which callers
 * read through getBookStatusReply.
 */
package com.amazon.kindlestore.download;

import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.consumer.CMSBroadcastParser;
import com.amazon.kindlestore.utils.CMSBookID;
import com.amazon.kindlestore.utils.KindleStoreBookID;
import com.amazon.kindlestore.utils.exception.MalformedBookIdException;
import com.amazon.webapp.SWATLog;

import java.util.Set;

/**
 * Handler for download events.
 */
public class DownloadHandler implements CMSBroadcastParser.DownloadBroadcastHandler {

    private static final String LOG_TAG = "SWAT-DLHandler";


    private final KindleStoreBookID kindleStoreBookId;
    private final BookStatusReply bookStatusReply;
    /**
     * CMS type strings to accept; updates of any other type return before logging or key parsing.
     */
    private final Set<String> downloadUpdateTypes;

    public DownloadHandler(KindleStoreBookID kindleStoreBookId, Set<String> downloadUpdateTypes) {
        this.kindleStoreBookId = kindleStoreBookId;
        // The reply is created once from the tracked book's ASIN and type, so its ID always
        // matches the ID this handler filters on.
        this.bookStatusReply = new BookStatusReply(kindleStoreBookId.getAsin(), kindleStoreBookId.getType());
        this.downloadUpdateTypes = downloadUpdateTypes;
    }

    public KindleStoreBookID getKindleStoreBookId() {
        return kindleStoreBookId;
    }

    public BookStatusReply getBookStatusReply() {
        return bookStatusReply;
    }

    public void onItemAdd(long bookBrokerId, String key) {
    }

    public void onItemUpdate(long bookBrokerId, String key, CMSBroadcastParser.UrgentUpdatePayload payload) {
    }

    public void onItemDelete(long bookBrokerId, String key) {
    }

    public void onThumbnailChange(long bookBrokerId, String key) {
    }

    public void onDownloadUpdate(long bookBrokerId, String key, String cmsType, int downloadProgress,
                                 ItemLocation cmsWhereabouts) {
        // Only process the cms types we are looking for
        if (!downloadUpdateTypes.contains(cmsType))
        {
            return;
        }
        final String logString = String.format(
            "onDownloadUpdate id=>%d key=>%s type=>%s downloadProgress=>%d cmsWhereabouts=>%s",
            bookBrokerId, key, cmsType, downloadProgress, cmsWhereabouts);
        SWATLog.i(LOG_TAG, logString);

        try {
            SWATLog.i(LOG_TAG, "Processing onDownloadUpdate event");
            CMSBookID cmsBookId = CMSBookID.parseReaderBookIDForAsin(key);
            // Keys that parse to null, and updates for any other book, leave the reply untouched.
            if (cmsBookId  != null && getKindleStoreBookId().equals(cmsBookId)) {
                SWATLog.i(LOG_TAG, "Set bookStatus percent download and status");
                // Progress arrives as a whole percent and is stored as a fraction: 45 becomes
                // 0.45. It is set before the status so both reflect the same event.
                getBookStatusReply().setPercentDownloaded(downloadProgress / 100.0);
                getBookStatusReply().setStatus(cmsWhereabouts);
            }
        } catch (MalformedBookIdException e) {
            // A malformed key is only logged, so one bad broadcast does not stop later updates
            // from being handled.
            SWATLog.e(LOG_TAG, "Got MalformedBookIdException trying to parse cms key for book id", e);
        }
    }
}
