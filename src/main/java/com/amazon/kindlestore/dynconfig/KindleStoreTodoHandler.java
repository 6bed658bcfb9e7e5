package com.amazon.kindlestore.dynconfig;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.amazon.dcp.messaging.MessagingHelper;
import com.amazon.dcp.messaging.Response;
import com.amazon.dcp.messaging.TodoV1Message;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthToken;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.cms.CMSLifecycleEvent;
import com.amazon.webapp.cms.CMSLifecycleEventHandler;
import com.amazon.webapp.dynconfig.DynamicConfig;
import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webapp.intent.WebAppIntentService;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.DynamicConfigParser;
import com.amazon.webviewwarmer.PrefetchTrigger;
import com.amazon.webviewwarmer.WebviewWarmerIntent;

import java.util.Map;

/**
 * Handles todo messages for kindlestore.
 */
public class KindleStoreTodoHandler extends WebAppIntentService {
    private static final String LOG_TAG = "SWAT-KSTodo";
    private static final String METRIC_TODO = "todoTotal";
    private static final String METRIC_TODO_SUCCESS = "todoSuccess";
    private static final String METRIC_TODO_FAIL = "todoFail";
    /**
     * The only topic this service acts on, matched exactly with equals.
     */
    private static final String TOPIC = "V1.SET.ks.SCFG";

    /**
     * Constructor
     */
    public KindleStoreTodoHandler() {
        super("KindleStoreTodoHandler");
    }

    @Override
    public void onHandleIntent(final Intent rawIntent) {
        // Count every received todo
        final WebAppMetrics metrics = WebAppMetrics.getInstance();
        // Counted before parsing, so intents that cannot be converted are still included in the
        // total.
        metrics.incrementMetricCounter(LOG_TAG, METRIC_TODO);

        // Parse the todo intent
        final TodoV1Message todoV1Message = TodoV1Message.constructMessageFromIntent(rawIntent);
        SWATLog.i(LOG_TAG, "Received intent:" + rawIntent);
        // No response goes out for an intent that cannot be converted.
        if (todoV1Message == null) {
            SWATLog.w(LOG_TAG, "This intent Could not be converted to a Message");
            return;
        }

        final String contents = todoV1Message.getTextValue();
        final String topic = todoV1Message.getTopic();
        final String id = todoV1Message.getId();

        SWATLog.d(LOG_TAG, "Intent converted to Message id:" + id +
                ",topic:" + topic +
                ",contents:" + contents);

        Response response;

        // Handle this intent based on the topic
        if (TOPIC.equals(topic)) {
            // When the parser returns null, config, tokens and CMS stay untouched. The response
            // stays null and is still passed to respondTo, and neither the success nor the failure
            // counter moves.
            final Map<String, String> newVals = DynamicConfigParser.getValues(contents);
            if (newVals == null) {
                response = null;
            } else {
                // Update dynamic config
                final DynamicConfig config = StoreDynamicConfig.getInstance(this);
                // Writing config first means any later step that reads it sees the new values,
                // because apply updates the in-memory preferences at once.
                config.putAll(newVals);

                // Invalidate old tokens (in memory) and generate new ones
                final SWATApplication application = (SWATApplication) getApplicationContext();
                AuthTokenDAO authTokenDAO = application.getAuthTokenDAO();
                authTokenDAO.invalidateTokens(AuthToken.PFM, AuthToken.COR);
                authTokenDAO.refreshTokens();

                // Send event to force CMS to update data
                final CMSLifecycleEventHandler cmsHandler = new CMSLifecycleEventHandler(this);
                cmsHandler.handle(CMSLifecycleEvent.COR_PFM_UPDATE);

                // Send intent for warmer to update assets
                final WebviewWarmerIntent intent = WebviewWarmerIntent.createIntent(
                        IntentTarget.KINDLE_STORE,
                        PrefetchTrigger.DYNAMIC_CONFIG_UPDATE);
                // createIntent may return null. In that case the warmer is skipped, but the
                // message still counts as a success.
                if (intent != null) {
                    final ComponentName name = startService(intent);
                    SWATLog.i(LOG_TAG, "Starting warmer service: "
                            + (name == null ? "failed" : name));
                }

                // Message handled, record success
                response = new Response(todoV1Message.getId(), 1, "Done");
                metrics.incrementMetricCounter(LOG_TAG, METRIC_TODO_SUCCESS);
                SWATLog.i(LOG_TAG, "Message successfully handled");
            }
        } else {
            // This ignores other types of dynamic config.
            response = new Response(todoV1Message.getId(), 2, "Done");
            // This overload also passes Log.ERROR as a level, unlike the total and success
            // counters.
            metrics.incrementMetricCounter(Log.ERROR, LOG_TAG, METRIC_TODO_FAIL);
            SWATLog.w(LOG_TAG, String.format("Topic '%s' is not understood by this service.", topic));
        }

        // Send appropriate required response.
        MessagingHelper.respondTo(this, response);
    }
}
