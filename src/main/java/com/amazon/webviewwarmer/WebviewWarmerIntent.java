package com.amazon.webviewwarmer;

import android.content.Intent;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.intent.IntentTarget;

/**
 * This is an intent that holds the reason for the warm, which the receiving service
 * can leverage for caching and other decisions.
 *
 */
public class WebviewWarmerIntent extends Intent {

    private static final String LOG_TAG = "SWAT-WVWarmIntent";

    /**
     * Action prefix for warm intents
     */
    public static final String ACTION_PREFIX = "com.amazon.webapp.prefetch.";

    /**
     * Intent action for the FTUE free-for-all event.
     */
    public static final String FTUE_FREE_FOR_ALL_INTENT = "com.amazon.kindle.tablet.ftue_free_for_all";

    /**
     * Intent constant to execute the FTUE flow.
     */
    public static final String FTUE_DO = "com.amazon.kindle.tablet.do_ftue";

    /**
     * String key for the warm reason from the calling intent (can be one of any of the prefetch
     * triggers)
     */
    public static final String WARM_REASON = "intentWarmReason";

    /**
     * Intent extras key to hold the intent to open if the warmer service should kick off an
     * activity after prefetching.
     */
    public static final String OPEN_INTENT_EXTRAS = "openIntentExtras";

    /**
     * String key (via intent extras) for a storefront context
     */
    public static final String STORE_TO_PRIME = "intentStoreToPrime";

    /**
     * Priming intent string for books
     */
    public static final String INTENT_PRIME_BOOKS = "com.amazon.webapp.books.PRIME";
    /**
     * Priming intent string for news (& other magazines)
     */
    public static final String INTENT_PRIME_NEWS = "com.amazon.webapp.newsstand.PRIME";

    /**
     * The action is the prefix plus target.toString(). The trigger is stored by its constant name,
     * e.g. "PRIME", and only when a trigger is given.
     */
    private WebviewWarmerIntent(IntentTarget target, String action, PrefetchTrigger warmReason) {
        setAction(ACTION_PREFIX + target.toString());
        setPackage("com.amazon.webapp");
        // NEW_TASK is needed because Android only lets a non-Activity context start an activity
        // with this flag.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addFlags(Intent.FLAG_FROM_BACKGROUND);
        if (warmReason != null) {
            putExtra(WARM_REASON, warmReason.toString());
        }
    }

    /**
     * Creates a warm intent for a given target, with the trigger defaulting to
     * {@link PrefetchTrigger#OTHER} for tracking purposes. See
     * {@link #createIntent(IntentTarget, PrefetchTrigger)}.
     */
    public static WebviewWarmerIntent createIntent(IntentTarget target) {
        // OTHER here only tags the intent for tracking; the advisor never prefetches for OTHER.
        return createIntent(target, PrefetchTrigger.OTHER);
    }

    /**
     * Creates a web activity warming intent intent from a given target, trigger.
     *
     * @param target target
     * @param source trigger for the warm
     * @return web intent
     */
    public static WebviewWarmerIntent createIntent(IntentTarget target, PrefetchTrigger source) {
        return createIntent(target, null, source);
    }

    /**
     * Creates a web activity warming intent with a given trigger from a given target. Depending on
     * the trigger, we may also include other information in the intent (e.g. we include a
     * {@link StorefrontContext} if we are priming).
     *
     *@param target
     *          target type
     *@param action
     *          the priming action, used to find the storefront context for PRIME
     *@param trigger
     *          the trigger for the warm
     *@return intent, or null if a PRIME intent couldn't be mapped to a storefront context
     */
    public static WebviewWarmerIntent createIntent(IntentTarget target, String action,
            PrefetchTrigger trigger) {
        WebviewWarmerIntent intent = new WebviewWarmerIntent(target, action, trigger);
        // Only PRIME adds extra data; every other trigger, or none, returns the intent unchanged.
        switch (trigger == null ? PrefetchTrigger.OTHER : trigger) {
            case PRIME :
                StorefrontContext toPrime = null;
                // A null action skips the lookup, so toPrime stays null and the intent is
                // discarded below.
                if (action != null) {
                    toPrime = StorefrontContext.fromPrimeAction(action);
                    if (toPrime != null) {
                        intent.putExtra(STORE_TO_PRIME, toPrime);
                    }
                }

                // PRIME cannot proceed without a store to prime, so this returns null, and callers
                // must check for it.
                if (toPrime == null) {
                    SWATLog.e(LOG_TAG,
                            "Unable to create priming intent; no action, or action couldn't be mapped to storefront context: "
                                    + action);
                    intent = null;
                }
                break;
            default :
                break;
        }

        return intent;
    }
}
