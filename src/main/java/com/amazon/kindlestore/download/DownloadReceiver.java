/*
 * Registers itself for CMS content-update broadcasts and forwards each one to a CMSBroadcastParser
 * that wraps the current DownloadHandler. start can be called repeatedly to swap handlers while
 * registering only once, and stop drops the parser and unregisters. All three methods are
 * synchronized on the receiver, so a broadcast is never parsed while the handler is being replaced
 * or removed.
 */
package com.amazon.kindlestore.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.kindle.cms.api.consumer.CMSBroadcastParser;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.webapp.SWATLog;

/**
 * {@link android.content.BroadcastReceiver} designed to receive download events from CMS.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "SWAT-DLReceiver";
    /**
     * Context used both to register and later to unregister this receiver.
     */
    private final Context context;
    private boolean registered = false;
    private CMSBroadcastParser parser;

    public DownloadReceiver(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        try {
            // Broadcasts that arrive before start or after stop are ignored by this check.
            if (registered && parser != null) {
                parser.parse(context, intent);
            }

        } catch (ContentException e) {
            SWATLog.e(LOG_TAG, "Got ContentException when trying to parse intent", e);
        }
    }

    public synchronized void start(DownloadHandler handler) {
        parser = new CMSBroadcastParser(handler);
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.amazon.kindle.cms.CONTENT_UPDATE");
            // Registered without a handler argument, so Android delivers onReceive on the main
            // thread.
            context.registerReceiver(this, filter);
            SWATLog.i(LOG_TAG, "Registered");
            registered = true;
        }
        SWATLog.i(LOG_TAG, "Started");
    }

    public synchronized void stop() {
        parser = null;
        if (registered) {
            SWATLog.i(LOG_TAG, "Unregistered");
            context.unregisterReceiver(this);
            registered = false;
        }
        SWATLog.i(LOG_TAG, "Stopped");
    }
}
