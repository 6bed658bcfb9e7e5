package com.amazon.webapp.deviceevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webviewwarmer.PrefetchTrigger;
import com.amazon.webviewwarmer.WebviewWarmerIntent;

/**
 * Detail Page warmup event receiver -> Receives intents to warm up a detail page
 */

public class DetailPageWarmUpEventReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "SWAT-DetailPageWarmUp";

	@Override
	public void onReceive(Context context, Intent intent) {
		SWATLog.d(
				LOG_TAG,
				String.format("Handling the following broadcast=>%s, extras=>%s",
						intent, intent.getExtras()));		
		// A warm-page request always targets the store, whatever the received action.
		WebviewWarmerIntent warmupIntent = WebviewWarmerIntent
				.createIntent(IntentTarget.KINDLE_STORE,
						PrefetchTrigger.WARM_PAGE);
		// All extras of the received broadcast are forwarded as one nested bundle under
		// "openIntentExtras"; a broadcast without extras forwards none.
		final Bundle openExtras = intent.getExtras();
		if (openExtras != null) {
			warmupIntent.putExtra(WebviewWarmerIntent.OPEN_INTENT_EXTRAS, openExtras);
		}
		context.startService(warmupIntent);		
	}
}
