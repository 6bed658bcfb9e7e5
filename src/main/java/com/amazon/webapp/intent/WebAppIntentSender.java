package com.amazon.webapp.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.FormatConverter;

import java.util.Map;

import org.json.JSONException;

public class WebAppIntentSender {
    
    private static final String LOG_TAG = "SWAT-WAIntentSender";
    /**
     * The action is this prefix plus the target's name, e.g. "com.amazon.webapp.msg.NAVIGATION".
     */
    private static final String REQ_INTENT_PREFIX = "com.amazon.webapp.msg.";
    /**
     * No trailing dot: this whole string is the reply action, with no target appended.
     */
    private static final String REPLY_INTENT_PREFIX = "com.amazon.webapp.msgreply";
    private static final String METRIC_MSG_SEND = "msgSend";
    private static final String METRIC_MSG_SEND_FAIL = "msgSendFail";
    private static final String METRIC_MSG_SEND_SUCCESS = "msgSendSuccess";
    private static final String METRIC_MSG_SEND_JSON_FAIL = "msgSendFailJson";
    
    private final Context context;
    private final IntentTarget replyTarget;

    public WebAppIntentSender(final Context context, final IntentTarget replyTarget) {
        this.context = context;
        this.replyTarget = replyTarget;
    }

    /**
     * Every value in params must be a String, because of the cast below. WebAppMetrics must
     * already be set up, and replyTarget must be non-null, since toString() is called on it.
     */
    public void sendMsgRequest(final String method, final IntentTarget target, final Map<String, Object> params) {
        final Intent intent = new Intent(REQ_INTENT_PREFIX + target);

        // We will use a Bundle instead of putting the params straight into the
        // intent since there is no easy way to get all the flattened extras
        // from a given intent.
        final Bundle bundle = new Bundle();

        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_MSG_SEND);
        
        for (String key : params.keySet()) {
            final String rawVal = (String) params.get(key);
            try {
                // A value that parses as JSON is sent as a nested Bundle under its key. Any other
                // value goes under the same key as a plain string.
                final Bundle b = FormatConverter.toBundle(rawVal);
                bundle.putBundle(key, b);
            } catch (final JSONException e) {
                // The value is just not JSON, so let's just put the whole value into this field
                SWATLog.e(LOG_TAG, String.format("Error parsing as JSON param:%s: '%s', passing param value as-is", key, rawVal));
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_MSG_SEND_JSON_FAIL);
                bundle.putString(key, rawVal);
            }
        }
        intent.putExtra("params", bundle);

        intent.putExtra("method", method);

        // Construct a return intent that can be fired when the WebAppIntentReceiver knows
        // that the javascript callback occurred.
        final Intent callbackIntent = new Intent(REPLY_INTENT_PREFIX);
        // The receiver resolves this name with IntentTarget.valueOf to find the reply handler.
        callbackIntent.putExtra("target", replyTarget.toString());
        // Extras hold the reply intent as a URI string, so the target service can rebuild and fire
        // it.
        intent.putExtra("callbackIntent", callbackIntent.toUri(Intent.URI_INTENT_SCHEME));
        SWATLog.d(LOG_TAG, "firing intent:" + intent + ",method:" + method);
        
        final ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service != null) {
            intent.setPackage(service.serviceInfo.packageName);
        }
        ComponentName compName = context.startService(intent);
        // startService returns null when no service matches the intent; the message is then lost.
        if (compName == null) {
        	WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_MSG_SEND_FAIL);
            SWATLog.e(LOG_TAG, "No service found for intent: " + intent); //TODO: need to callback.fail here?
        } else {
        	WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO, LOG_TAG, METRIC_MSG_SEND_SUCCESS);
        }
    }
}
