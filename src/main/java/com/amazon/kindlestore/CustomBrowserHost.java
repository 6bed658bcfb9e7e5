package com.amazon.kindlestore;

import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.amazon.dcp.settings.SettingBoolean;
import com.amazon.kindlestore.download.AdmIntentSender;
import com.amazon.kindlestore.download.BookStatus;
import com.amazon.kindlestore.download.BookStatusReply;
import com.amazon.kindlestore.download.DownloadHandler;
import com.amazon.kindlestore.download.DownloadReceiver;
import com.amazon.kindlestore.utils.KindleStoreBookID;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.JacksonUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Custom BrowserHost implementation for Android: tracks book downloads and answers book status
 * requests from the Kindle Store's JavaScript.
 */
public class CustomBrowserHost extends BrowserHost {

    /**
     * Caps the resends in bookStatus; each of its two elapsed-time thresholds (4000 ms and 10000
     * ms) allows one resend.
     */
    private static final int MAX_ADM_RETRIES = 2;
    private static final SettingBoolean ADM_SETTING = new SettingBoolean("enable_adm_fetch_todo", true);

    private DownloadReceiver downloadReceiver;
    private DownloadHandler downloadHandler;
    private Set<String> downloadUpdateTypes;
    private AdmIntentSender admIntentSender;
    /**
     * Reset to 0 by each checkTODO while the setting is on, so every new book gets its own two
     * resends.
     */
    private int admRetries = 0;
    /**
     * elapsedRealtime at the last checkTODO; the resend delays in bookStatus are measured from
     * this value.
     */
    private long checkTodoStart;

    @Override
    public void setActivity(KindleStoreActivity activity) {
        // super runs first because it sets swatApp, which the resource lookups below read.
        super.setActivity(activity);
        downloadReceiver = new DownloadReceiver(activity);
        admIntentSender = new AdmIntentSender(activity);
        downloadUpdateTypes = new HashSet<String>();
        downloadUpdateTypes.add(swatApp.getApplicationContext().getString(R.string.download_update_type_books));
        downloadUpdateTypes.add(swatApp.getApplicationContext().getString(R.string.download_update_type_periodicals));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.kindlestore.BrowserHost#bookStatus(java.lang.String)
     */
    @JavascriptInterface
    @Override
    public void bookStatus(String jsonBookID) {
        // Before any checkTODO there is no handler, so the call returns without sending any reply
        // to the page.
        if (downloadHandler != null) {
            SWATLog.d(LOG_TAG, "bookStatus received => " + jsonBookID);
            KindleStoreBookID requestedBookId = null;
            try {
                requestedBookId = JacksonUtil.readValue(jsonBookID, KindleStoreBookID.class);
            } catch (IOException e) {
                SWATLog.e(LOG_TAG, "cannot deserialize book id from json.");
            }
            // A null or non-matching id also gets no reply, so only the book from the latest
            // checkTODO is answered.
            boolean idsMatch = (requestedBookId != null)
                    && downloadHandler.getKindleStoreBookId().equals(requestedBookId);

            if (idsMatch) {
                BookStatusReply bookStatusReply = downloadHandler.getBookStatusReply();
                SWATLog.d(LOG_TAG, "bookStatusReply => " + JacksonUtil.writeObjectToJsonString(bookStatusReply));

                if (bookStatusReply.isTerminalStatus()) {
                    SWATLog.i(LOG_TAG, "Book status reply reached a terminal status");
                    // Stops listening for download updates once the status can no longer change.
                    downloadReceiver.stop();
                } else if (ADM_SETTING.getValue() && (admRetries < MAX_ADM_RETRIES)) {
                    boolean isUnavailable = bookStatusReply.getStatus() == BookStatus.UNAVAILABLE;

                    long elapsed = SystemClock.elapsedRealtime() - checkTodoStart;
                    
                    // Example: with 0 resends and 5000 ms elapsed, the intent is resent and the
                    // count becomes 1; the next resend then needs at least 10000 ms elapsed.
                    boolean isReadyToRetry = isUnavailable
                            && ((elapsed >= 10000L && admRetries == 1) || (elapsed >= 4000L && admRetries == 0));
                    
                    if (isReadyToRetry) {
                        SWATLog.i(LOG_TAG, "Retrying adm fetch todo " + "intent elapsed =>" + elapsed + " tries => "
                                + admRetries);
                        admIntentSender.sendFetchTodoIntent();
                        admRetries++;
                        WebAppMetrics.getInstance().recordTimer(LOG_TAG, "retryAdmFetchTodo-" + admRetries, elapsed);
                    }
                }

                // Sent for every matching poll, terminal or not, as the page call
                // BrowserHost.bookStatusReply(json).
                msgReplyReceived("bookStatusReply", JacksonUtil.writeObjectToJsonString(bookStatusReply));
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.kindlestore.BrowserHost#checkTODO(java.lang.String)
     */
    @JavascriptInterface
    @Override
    public void checkTODO(String jsonBookID) {
        KindleStoreBookID bookId = null;
        try {
            bookId = JacksonUtil.readValue(jsonBookID, KindleStoreBookID.class);
        } catch (IOException e) {
            SWATLog.e(LOG_TAG, "cannot deserialize book id from json.");
        }
        if (bookId != null) {
            // Replaces any earlier handler, so bookStatus from now on tracks only this book.
            downloadHandler = new DownloadHandler(bookId, downloadUpdateTypes);
            downloadReceiver.start(downloadHandler);
            if (ADM_SETTING.getValue()) {
                admRetries = 0;
                checkTodoStart = SystemClock.elapsedRealtime();
                admIntentSender.sendFetchTodoIntent();
            }
        }
    }
}
