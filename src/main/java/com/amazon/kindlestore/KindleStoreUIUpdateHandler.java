package com.amazon.kindlestore;

/**
 * Handles updating UI in Kindle store that requires delays.
 */
public class KindleStoreUIUpdateHandler {

    private static final int CMS_REFRESH_DELAY_IN_MS = 1000;

    protected final KindleStoreActivity activity;

    public KindleStoreUIUpdateHandler(final KindleStoreActivity activity) {
        this.activity = activity;
    }

    /**
     * Propagate CMS update event to activity after delay so CMS data source can get ready
     */
    public void onNavPanelUpdate() {
        // Blocks the calling thread for 1000 ms, so it must not be called on the UI thread. An
        // interrupt cuts the wait short, and the update still runs.
        try {
            Thread.sleep(CMS_REFRESH_DELAY_IN_MS);
        } catch (InterruptedException e) {

        }
        activity.runOnUiThread(new NavPanelUpdater(activity));
    }

    private class NavPanelUpdater implements Runnable {
        protected final KindleStoreActivity activity;

        public NavPanelUpdater(final KindleStoreActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // overrideCache true rebuilds the data source even if the context value is unchanged,
            // unless the nav panel is open.
            activity.setNavPanelContext(true);
        }
    }

}
