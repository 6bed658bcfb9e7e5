/*
 * Shows a toast or a status-bar notification through the activity found from a given context, then
 * tells a Handler the work is done. Each Runnable resolves its KindleStoreActivity once, in its
 * constructor, through getKindleStoreActivity, and is meant to be run on the UI thread. Its run
 * method shows the toast or notification only when an activity was found. It always sends an empty
 * message whose what code says which Runnable finished, so the handler's owner can wait on either
 * outcome.
 */
package com.amazon.webapp.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.amazon.kindlestore.KindleStoreActivity;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;

/**
 * This class is used to post various notifications from a background thread.
 * All Runnables must be executed on the UI thread to show the notification, so these objects
 * will post a subsequent message indicating their work is complete.
 */
public class NotificationUility {

    private final static String LOG_TAG = "SWAT-NotifUtil";

    /**
     * These are the Message what codes that ShowToastRunnable and ShowNotificationRunnable send
     * when run finishes; the handler tells the two apart by these values.
     */
    public static final int TOAST_RUNNABLE_COMPLETED = 0;
    public static final int NOTIFICATION_RUNNABLE_COMPLETED = 1;

    /**
     * Returns the context itself if it is a KindleStoreActivity, or the SWATApplication's current
     * activity cast to one. Any other context gives null. An exception such as a failed cast also
     * gives null and is logged as a warning.
     */
    private static KindleStoreActivity getKindleStoreActivity(Context context) {
        KindleStoreActivity activity = null;
        try {
            if (context instanceof KindleStoreActivity) {
                activity = (KindleStoreActivity)context;
            } else if (context instanceof SWATApplication) {
                final SWATApplication swatApp = (SWATApplication)context;
                activity = (KindleStoreActivity)(swatApp.getActivity());
            } 
        } catch (Exception e) {
            SWATLog.w(LOG_TAG, "Error fetching the appropriate KindleStoreActivity from the context provided.");
        }
        return activity;
    }
    public static class ShowToastRunnable implements Runnable {

        private final KindleStoreActivity activity;
        private final String msg;
        private final Handler handler;

        public ShowToastRunnable(Context context, 
                                 Handler handler,
                                 String msg) {
            this.activity = getKindleStoreActivity(context);
            this.handler = handler;
            this.msg = msg;
        }

        @Override
        public void run() {
            if (activity != null) {
                SWATLog.v(LOG_TAG, "Posting toast.");
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                SWATLog.v(LOG_TAG, "Done posting toast.");
            }
            SWATLog.d(LOG_TAG, "Posting TOAST_RUNNABLE_COMPLETED to handler");
            // Sent even when no activity was found and no toast was shown, so a waiting handler is
            // always released; handler must be non-null.
            handler.sendEmptyMessage(TOAST_RUNNABLE_COMPLETED);
        }
    }

    public static class ShowNotificationRunnable implements Runnable {
        private final KindleStoreActivity activity;
        private final Handler handler;
        private final String title;
        private final String msg;
	    private final int icon;

        public ShowNotificationRunnable(Context context,
                                        Handler handler,
                                        String title,
                                        String msg) {
            // Uses the ic_kindle drawable as the small icon.
            this(context, handler, title, msg, R.drawable.ic_kindle);
        }

        public ShowNotificationRunnable(Context context,
                                        Handler handler,
                                        String title,
                                        String msg,
			                            int icon) {
            this.activity = getKindleStoreActivity(context);
            this.handler = handler;
            this.title = title;
            this.msg = msg;
            this.icon = icon;
        }

        @Override
        public void run() {
            // When no activity was resolved, nothing is posted, but the completion message below
            // still goes out.
            if (activity != null) {
                postNotification();
            }
            SWATLog.d(LOG_TAG, "Posting NOTIFICATION_RUNNABLE_COMPLETED to handler");
            handler.sendEmptyMessage(NOTIFICATION_RUNNABLE_COMPLETED);
        }

        private void postNotification() {
            SWATLog.v(LOG_TAG, "Posting notification");

            final NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(activity).setContentTitle(title).setContentText(msg);
	        // A notification needs a small icon, so -1 takes the default one.
	        notificationBuilder.setSmallIcon(icon != -1 ? icon : R.drawable.ic_kindle);

            // This id is fixed, so each notification posted here replaces the one posted before it
            // rather than adding another.
            int notificationId = 1234;

            NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            notificationManager.notify(notificationId, notificationBuilder.getNotification());

            SWATLog.v(LOG_TAG, "Done posting notification.");
        }
    }
}
