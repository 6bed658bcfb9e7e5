package com.amazon.kindlestore.completion;

import java.util.List;

/**
 * This interface is for anyone who wants to be told when items finished downloading.
 */
public interface CompletionEventListener  {
    /**
     * This method notifies the listener that ASINs were downloaded.
     * @param downloadedAsins the ASINs that were downloaded
     */
    void onCompletionEvent(List<String> downloadedAsins);
}
