package com.amazon.kindlestore.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.AmazonDevice.Todo.PullReason;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;

import java.util.concurrent.TimeUnit;

/**
 * Helper class for sending ADM fetch_todo message.
 */
public class AdmIntentSender {
    private static final String LOG_TAG = "SWAT-AdmIntSender";

    private final Context context;

    public AdmIntentSender(Context context) {
        this.context = context;
    }

    public void sendFetchTodoIntent() {
        // grab the account ID to send along with the intent
        final String account = AuthTokenUtils.getAccountIdAsyncWithTimeouts(
                (SWATApplication) context.getApplicationContext(),
                TimeUnit.SECONDS.toMillis(5));
        if (account != null) {
            Intent i = new Intent("com.amazon.device.messaging.ACTION_FETCH_TODO");
            i.putExtra("com.amazon.dcp.messaging.PULL_REASON", PullReason.PullReasonPoll);
            i.putExtra("com.amazon.dcp.messaging.ACCOUNT_ID", account);
            // Resolving the service first lets the intent be pinned to the package that handles
            // it; if nothing resolves, the intent is started without a package.
            final ResolveInfo service = context.getPackageManager().resolveService(i, 0);
            if (service != null) {
                i.setPackage(service.serviceInfo.packageName);
            }
            // startService returns null when no matching service could be started, and that case
            // is logged as a failure.
            ComponentName name = context.startService(i);
            if (name == null) {
                SWATLog.e(LOG_TAG, "sendAdmFetchTodo() intent failed");
            } else {
                SWATLog.i(LOG_TAG, "sendAdmFetchTodo() intent succeeded");
            }
        }
    }
}
