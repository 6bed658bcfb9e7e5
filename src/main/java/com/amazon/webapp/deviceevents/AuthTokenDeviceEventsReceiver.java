/*
 * Listens for identity broadcasts and reacts only when the action and data path resolve to the
 * COR/PFM update lifecycle event. In that case it invalidates and refreshes the COR and PFM tokens
 * in the background. Every other broadcast is ignored.
 */
package com.amazon.webapp.deviceevents;

import android.content.Context;
import android.content.Intent;

import com.amazon.identity.auth.device.api.MAPBroadcastReceiver;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthToken;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;
import com.amazon.webapp.cms.CMSLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * AuthTokenBroadcastReceiver -> Receives intents indicating a change to 
 * auth token state has occurred and can invalidate caches as well as 
 * refresh tokens.
 */
public class AuthTokenDeviceEventsReceiver extends MAPBroadcastReceiver {
    private static final String LOG_TAG = "SWAT-AuthTokenDER";
    
    @Override
    protected void backwardsCompatibleOnReceive(final Context context, final Intent intent) {
        // A broadcast without a data URI passes null as the path to the event lookup, so only its
        // action is supplied.
        String dataPath = intent.getData() != null ? intent.getData().getPath() : null;
        if (CMSLifecycleEvent.COR_PFM_UPDATE.equals(
                CMSLifecycleEvent.getEventForAction(intent.getAction(), dataPath))) {
            SWATLog.i(LOG_TAG, "COR/PFM has changed, invalidating appropriate cached tokens.");
            final SWATApplication app = (SWATApplication) context.getApplicationContext();
            // The capacity of 2 matches the two tokens added next, and the application context is
            // cast because the refresh helper takes the application type.
            final List<AuthToken> authTokens = new ArrayList<AuthToken>(2);
            authTokens.add(AuthToken.COR);
            authTokens.add(AuthToken.PFM);
            AuthTokenUtils.invalidateAndRefreshTokensAsync(app, authTokens);
        }
    }
}
