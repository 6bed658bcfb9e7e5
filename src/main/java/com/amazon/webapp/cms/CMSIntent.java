package com.amazon.webapp.cms;

import android.content.Intent;
import android.net.Uri;

import com.amazon.kindle.cms.api.VerbExtrasInterface;
import com.amazon.kindlestore.KindleStoreIntent;
import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.StringTokenizer;

/**
 * A an util class which provides the logic to create an Intent based on what a CMS entities action is.
 *
 */
public class CMSIntent {

    private static final String LOG_TAG = "SWAT-CMSIntent";
    private static final String EXTERNAL_CONTEXT = "external";

    /**
     * Provides the logic and details to convert an ActionItem into the correct Intent
     * for Android to use to carry out the action.
     *
     * @param itemId the {@link ActionItem}'s id
     * @param verbExtras any verb extras
     * @return the Intent created from the ActionItem, null if not possible
     */
    public static Intent createIntentFromActionItem(final String itemId, final VerbExtrasInterface verbExtras) {
        Intent intent = null;

        if (itemId == null) {
            SWATLog.w(LOG_TAG, "Cannot create intent from action item with null id");
        } else {
            // itemId has the form "context|params". Only the first two tokens are read, and
            // StringTokenizer skips empty tokens, so "|x" yields context "x" with no params.
            final StringTokenizer tokenizer = new StringTokenizer(itemId, "|");

            String context =  null;
            String paramString = null;
            if (tokenizer.hasMoreTokens()) {
                context = tokenizer.nextToken();
            }
            if (tokenizer.hasMoreTokens()) {
                paramString = tokenizer.nextToken();
            }

            // An "external" item with no params yields a null intent.
            if (EXTERNAL_CONTEXT.equals(context)) {
                if (paramString != null) {
                    // paramString should be a uri for external making it easier to open this action item externally
                    if (paramString.startsWith("intent")) {
                        SWATLog.i(LOG_TAG, "Handling CMS callback as an external intent");
                        try {
                            intent = Intent.parseUri(paramString, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            SWATLog.e(LOG_TAG, "The external URI passed in has an invalid syntax: " + paramString);
                            // A syntax error is logged and reported to the caller as null, not
                            // thrown.
                            intent = null;
                        }

                    } else {
                        SWATLog.i(LOG_TAG, "Handling CMS callback as an open to the browser");
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramString));
                    }
                }
            } else {
            	// Any other context must name a StorefrontContext. An unknown context leaves the
            	// result null.
            	final StorefrontContext storefrontContext = StorefrontContext.fromContext(context);
                if (storefrontContext != null) {
                    SWATLog.i(LOG_TAG, "Handling CMS callback as opening to the Kindle Store");

                    final String destination = storefrontContext.toString();
                    final KindleStoreIntent.Builder intentBuilder = new KindleStoreIntent.Builder();
                    intentBuilder.setDestination(destination);

                    // The metric name is this prefix plus the destination. The action value is
                    // appended below when an action pair is present.
                    String metricName = "OpenFromNavPanelTo" + StringUtils.capitalize(destination);

                    //Parameters might have more than one pair of key-value linked to each other like: action=launch&sr=1
                    if (paramString != null) {
                        String[] paramPairs = paramString.split("&");
                        for (String pair : paramPairs) {
                            // A pair with no "=" or with two of them splits into something other
                            // than two parts and is skipped. "key=" is skipped too, because split
                            // drops trailing empty strings, while "=v" passes with an empty key.
                            String[] keyAndValue = pair.split("=");

                            if (2 != keyAndValue.length) {
                                SWATLog.w(LOG_TAG, String.format("Unbalanced param pair: %s, skipping", pair));
                            } else {
                                String key = keyAndValue[0];
                                String value = keyAndValue[1];

                                if ("action".equals(key)) {
                                    metricName += StringUtils.capitalize(value);
                                }

                                // Every two-part pair, including action, is also passed on as a
                                // query parameter.
                                intentBuilder.addQueryParameter(key, value);
                            }
                        }
                    }

                    // Without extras no fluidity metric is set, and the metric name built above
                    // goes unused.
                    if (verbExtras != null) {
                        intentBuilder.setFluidityMetric(metricName, verbExtras.getStartTime());
                    }
                    intent = intentBuilder.toIntent();
                }
            }
         }

        return intent;
    }

    /**
     * Provides the logic and details to convert a StoreItem into the correct Intent for Android to use
     * to carry out the action.
     * @param itemId the {@link StoreItem}'s id
     * @param verbExtras any verb extras
     * @return the Intent created from the StoreItem, null if not possible
     */
    public static Intent createIntentFromStoreItem(final String itemId, final VerbExtrasInterface verbExtras) {
        final Intent intent;
    	// Here the whole itemId must be a StorefrontContext name. No "|" splitting is done.
    	final StorefrontContext storefrontContext = StorefrontContext.fromContext(itemId);
        if (storefrontContext == null) {
            SWATLog.e(LOG_TAG, "Unknown StorefrontContext for itemId: " + itemId + " verbExtras : " + verbExtras);
            intent = null;
        } else {
            KindleStoreIntent.Builder builder = new KindleStoreIntent.Builder();
            builder.setDestination(storefrontContext.toString());
            intent = builder.toIntent();
         }

        return intent;
    }

}
