package com.amazon.webapp.oauth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.amazon.webapp.SWATApplication;

import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Class to create and schedule a manager to update the OAuth Access Token
 * for the service(s) that are managed by the webapp.
 *
 */
public class OAuthManager {

    /**
     * Runs the token update right away and then every refresh interval from SWATApplication.
     */
    public static void scheduleOAuthTokenUpdater(@Nonnull final Context context, @Nonnull final URL url) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent("com.amazon.webapp.oauth.UPDATE_TOKEN");
        intent.putExtra("BASE_URL", url.getProtocol() + "://" + url.getHost());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling this again
        // replaces the extra and the earlier repeating alarm instead of adding a second one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        /*
         * ELAPSED_REALTIME - elapsed real time since boot. This does not wake the device if it is asleep,
         * so the next alarm may be delayed until the device wakes up.
         */
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 0 /* time */,
                SWATApplication.getOAuthTokenRefreshInterval(), pendingIntent);

    }
}
