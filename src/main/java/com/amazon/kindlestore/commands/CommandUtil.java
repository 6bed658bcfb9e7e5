/*
 * Recognizes the text commands that ask for a store restart and carries one out: it clears the
 * WebView caches, schedules an alarm to reopen the store at its current storefront destination,
 * then ends the process.
 */
package com.amazon.kindlestore.commands;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.amazon.kindlestore.KindleStoreActivity;
import com.amazon.kindlestore.KindleStoreIntent;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.utils.WebviewCacheManagementUtility;

public class CommandUtil {

    private static final String LOG_TAG = "SWAT-CU";

    private static final String REFRESH_COMMAND = "##refresh";
    private static final String RESTART_COMMAND = "##restart";

    /**
     * Matching ignores case, so "##REFRESH" also counts, and a null command gives false.
     */
    public static final boolean isRestartCommand(final String command) {
        return REFRESH_COMMAND.equalsIgnoreCase(command) || RESTART_COMMAND.equalsIgnoreCase(command);
    }

    public static void restartStore(final KindleStoreActivity ksActivity) {
        final SWATApplication appContext = (SWATApplication) ksActivity.getApplicationContext();

        // Clear all local caches, so that a fresh page is fetched.
        WebviewCacheManagementUtility.clearCaches(appContext);

        // Schedule the store to be relaunched in 1 second, then exit this process.
        final KindleStoreIntent.Builder intentBuilder = new KindleStoreIntent.Builder();
        intentBuilder.setDestination(ksActivity.getCurrentStorefrontContext().toString());
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // only the newest destination is scheduled.
        final PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intentBuilder.toIntent(),
                PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // The time is wall-clock milliseconds, so a call at 50,000 fires at 51,000. The system
        // holds the alarm, so it outlives the exit below.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);

        SWATLog.i(LOG_TAG, "Restarting store...");
        // Ends the process at once, so the logging and scheduling above must come first.
        System.exit(0);

    }
}
