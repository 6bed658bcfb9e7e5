package com.amazon.webapp.oauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.webapp.SWATApplication;

/**
 * Broadcast receiver to kick off updating webapp OAuth credentials
 *
 */
public class UpdateOAuthBroadcastReceiver extends BroadcastReceiver {

    /**
     * Submits the token update for the domain in the intent to the application thread pool.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String domain = intent.getStringExtra("BASE_URL");
        // The constructor looks up the account id while still in onReceive. Only the token request
        // runs on the pool.
        final OAuthUpdaterRunnable oAuthRunnable = new OAuthUpdaterRunnable(context.getApplicationContext(), domain);
        SWATApplication.getThreadPool().submit(oAuthRunnable);
    }

}
