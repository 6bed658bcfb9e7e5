/*
 * Receives reply intents and hands each one to the WebAppIntentReplyHandler registered for the
 * IntentTarget named in its "target" extra. Handlers are stored statically through
 * registerCallback, so a handler must be registered before a reply for its target arrives, or the
 * reply is dropped. A reply whose "ack" is SUCCESS and whose "callback" extra is true has its
 * "params" bundle turned into a JSON string, which is passed to the handler with the "method"
 * extra. Other acks are logged and counted as failures. Successful replies without a callback are
 * only counted.
 */
package com.amazon.webapp.intent;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.FormatConverter;
import com.amazon.webapp.utils.exception.ReplyHandlerNotFoundException;
import com.amazon.webapp.utils.exception.TargetNotFoundException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppIntentReceiver extends IntentService {
    
    private static final String LOG_TAG = "SWAT-WAIntentReceiver";
    /**
     * Shared by every instance and thread, it holds at most one handler per target.
     * ConcurrentHashMap lets registration from other threads go on while onHandleIntent reads it.
     */
    private static final Map<IntentTarget, WebAppIntentReplyHandler> callbacks = new ConcurrentHashMap<IntentTarget, WebAppIntentReplyHandler>();

    private static final String METRIC_MSG_REPLY = "msgReply";
    private static final String METRIC_MSG_REPLY_FAIL = "msgReplyFail";
    private static final String METRIC_MSG_REPLY_SUCCESS = "msgReplySuccess";
    private static final String METRIC_MSG_REPLY_JSON_FAILURE = "msgReplyJsonFail";

    public WebAppIntentReceiver() {
        super("WebAppIntentReceiver");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Metrics are set up with this service as context before getInstance is used for each
        // intent.
        WebAppMetrics.setupInstance(this);
        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_MSG_REPLY);
    	SWATLog.d(LOG_TAG, "intent received: " + intent);
        final IntentTarget target = getTargetFromIntent(intent);
        // A missing extra or an unknown name both end here, and the intent is logged and dropped:
        // an exception on this worker thread would end the whole process.
        if (target == null) {
        	WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_MSG_REPLY_FAIL);
            SWATLog.e(LOG_TAG, "Dropping reply", new TargetNotFoundException(intent));
            return;
        }
        // Presumably we have a callback for the intent target, but check to make sure
        final WebAppIntentReplyHandler handler = callbacks.get(target);
        if (handler == null) {
        	WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_MSG_REPLY_FAIL);
            SWATLog.e(LOG_TAG, "Dropping reply", new ReplyHandlerNotFoundException(target));
            return;
        }
        boolean callback = intent.getBooleanExtra("callback", false);
        // A reply without an "ack" extra defaults to NO_ACK, so the check below counts it as a
        // failure.
        int ack = intent.getIntExtra("ack", Ack.NO_ACK);
        String ackString = Ack.toString(ack);
        String method = intent.getStringExtra("method");
        SWATLog.i(LOG_TAG, String.format("Intent reply received: method:%s, ack:%d(%s), callback:%s", method, ack, ackString, callback));
        if (Ack.SUCCESS != ack) {
        	WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_MSG_REPLY_FAIL);
        	SWATLog.w(LOG_TAG, String.format("Ack for method %s failed: %s", method, ackString));
        } else if (callback) {
            final Bundle params = intent.getExtras().getBundle("params");
            // This stays empty if conversion fails. In that case the handler is still called, with
            // an empty string instead of JSON.
            String jsonParams = "";
            try {
                final JSONObject jsonObj = FormatConverter.toJSON(params);
                jsonParams = jsonObj.toString();
            } catch (final JSONException e) {
                SWATLog.e(LOG_TAG, "Error converting params to JSON: " + params, e);
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_MSG_REPLY_JSON_FAILURE);
            }
            WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO, LOG_TAG, METRIC_MSG_REPLY_SUCCESS);
            handler.msgReplyReceived(method, jsonParams);
        }        
    }

    /**
     * Registering again for the same target replaces the earlier handler.
     */
    public static void registerCallback(final IntentTarget t, final WebAppIntentReplyHandler h) {
        callbacks.put(t, h);
    }

    private IntentTarget getTargetFromIntent(final Intent intent) {
        final String targetStr = intent.getStringExtra("target");

        if (targetStr != null) {
            try {
                // valueOf needs the exact constant name, so "NATIVE_HOST" matches, while
                // "native_host" throws and the method returns null.
                return IntentTarget.valueOf(targetStr);
            } catch (final IllegalArgumentException e) {
                // Do nothing here, we'll just return null at the end.
            }
        }
        return null;
    }

}
