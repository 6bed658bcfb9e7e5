/*
 * Handles identity broadcasts in two steps run in order. First it may start the webview warmer
 * service with the trigger mapped from the action. Then it schedules or cancels a repeating timer
 * alarm that starts the same service. The timestamps store is shared by the refresh advisor and
 * the alarm's first-delay calculation. An alarm is scheduled only for the first-run free-for-all
 * action or for boot completion on a registered device, and it is cancelled otherwise whenever the
 * device is unregistered.
 */
package com.amazon.webapp.deviceevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.amazon.identity.auth.device.api.MAPBroadcastReceiver;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webviewwarmer.AndroidWebViewWarmerTimestamps;
import com.amazon.webviewwarmer.PrefetchTrigger;
import com.amazon.webviewwarmer.WebViewWarmerAdvisor;
import com.amazon.webviewwarmer.WebViewWarmerService;
import com.amazon.webviewwarmer.WebViewWarmerTimestamps;
import com.amazon.webviewwarmer.WebviewWarmerIntent;

/**
 * WebViewWarmerDeviceEventsReceiver -> Receives intents indicating when to warm
 * up the WebView contents.
 */
public class WebviewWarmerDeviceEventsReceiver extends MAPBroadcastReceiver {
    private static final String LOG_TAG = "SWAT-WWDER";
    private final static IntentTarget target = IntentTarget.KINDLE_STORE;
    /**
     * This buffer is added to each repeat period: with a 60-minute interval, alarms repeat every
     * 3,600,000 + 10,000 = 3,610,000 ms.
     */
    private static final long PREFETCH_INTERVAL_BUFFER = 10000L;
    
    private final WebViewWarmerTimestamps timestamps = new AndroidWebViewWarmerTimestamps();
    private final WebViewWarmerAdvisor advisor = new WebViewWarmerAdvisor(timestamps);

    @Override
    public void backwardsCompatibleOnReceive(Context context, Intent intent) {
        SWATLog.d(
                LOG_TAG,
                String.format("Handling the following broadcast=>%s, extras=>%s",
                        intent, intent.getExtras()));       
        webViewWarm(context, intent);
        updateAlarmService(context, intent);
    }

    private void webViewWarm(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        PrefetchTrigger trigger = PrefetchTrigger.getTriggerForAction(action);
        // Nothing starts unless the advisor approves this trigger, and a null intent from the
        // factory is also skipped.
        if (advisor.shouldRefresh(context, trigger)) {
            WebviewWarmerIntent warmerIntent = WebviewWarmerIntent.createIntent(target, action, trigger);
            if (warmerIntent != null) {
                SWATLog.d(LOG_TAG, "Firing intent to warm webview: " + warmerIntent.toUri(Intent.URI_INTENT_SCHEME));
                // A locale update aborts any prefetch already in progress before the new one
                // starts.
                if (PrefetchTrigger.LOCALE_UPDATE == trigger){
                	WebViewWarmerService.abortPrefetch();
                }
                context.startService(warmerIntent);
            }
        }        
    }

    private void updateAlarmService(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        // The registration check is given a 5000 ms timeout, and its result drives both the cancel
        // flag and boot-time scheduling.
        boolean fDeviceRegistered =
                          AuthTokenUtils.isDeviceRegisteredWithTimeouts((SWATApplication) context.getApplicationContext(), 5000);

        boolean fCancelTheAlarm = !fDeviceRegistered;
        boolean fScheduleAlarm = shouldScheduleAlarm(action, context, fDeviceRegistered);

        // For the free-for-all action on an unregistered device both flags are true, and the
        // schedule branch is tested first, so scheduling wins.
        if (fScheduleAlarm || fCancelTheAlarm) {
            Intent alarmIntent = WebviewWarmerIntent.createIntent(target, PrefetchTrigger.TIMER);
            // FLAG_CANCEL_CURRENT drops any matching PendingIntent before creating a new one, and
            // AlarmManager.cancel removes alarms whose intent matches this one.
            PendingIntent alarmSender = PendingIntent.getService(context, 0, alarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (fScheduleAlarm) {
                long firstTime = SystemClock.elapsedRealtime();
                int prefetchInterval = WebViewWarmerService.getPrefetchIntervalInMin(context);
                // Minutes are converted to milliseconds: 30 minutes gives 30 * 60 * 1000 =
                // 1,800,000 ms.
                int prefetchIntervalInMilliSec = prefetchInterval * 60 * 1000;
                long lastPrefetchTS = timestamps.getLastRefreshTimestamp(context);            
                long ts = System.currentTimeMillis();

                // wait out the rest of the current interval if the last prefetch is recent,
                // otherwise start after a randomized interval
                long delayInMilliSecBeforeFirstTrigger;

                // With a 60-minute interval, a prefetch 1,000,000 ms ago waits the remaining
                // 2,600,000 ms. A timestamp in the future, or one a full interval old or older,
                // gets a random delay of 3,600,000 up to 7,200,000 ms.
                if (lastPrefetchTS < ts && prefetchIntervalInMilliSec + lastPrefetchTS > ts) {
                    delayInMilliSecBeforeFirstTrigger = prefetchIntervalInMilliSec + lastPrefetchTS - ts;
                } else {
                    delayInMilliSecBeforeFirstTrigger = prefetchIntervalInMilliSec
                            + (long) (prefetchIntervalInMilliSec * Math.random());
                }
                
                SWATLog.i(LOG_TAG, String.format("Setting alarm service to warm the webview every %d m "
                        + "because of event %s. First prefetch in %dm", prefetchInterval, action,
                        delayInMilliSecBeforeFirstTrigger / 1000 / 60));
                // The delay is added to elapsed-realtime now even though it was computed from
                // wall-clock timestamps, and ELAPSED_REALTIME alarms do not wake a sleeping
                // device.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, firstTime
                        + delayInMilliSecBeforeFirstTrigger,
                        prefetchIntervalInMilliSec + PREFETCH_INTERVAL_BUFFER, alarmSender);

            } else if (fCancelTheAlarm) {
                SWATLog.i(LOG_TAG, "Canceling webview warmer alarm service");
                am.cancel(alarmSender);
            }
        }
    }
    
    private boolean shouldScheduleAlarm(String action, Context context, boolean fDeviceRegistered) {
        // Any other action never schedules; on a registered device it also leaves the existing
        // alarm untouched.
        boolean fScheduleFtueFFA = WebviewWarmerIntent.FTUE_FREE_FOR_ALL_INTENT.equals(action);
        boolean fScheduleBootCompleted = Intent.ACTION_BOOT_COMPLETED.equals(action) && fDeviceRegistered;
        return fScheduleFtueFFA || fScheduleBootCompleted;
    }
}
