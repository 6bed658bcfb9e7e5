package com.amazon.webviewwarmer;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * List of triggers which cause WebViewWarmerService to prefetch or prime. They also imply
 * a {@link PrefetchType} indicating how important the trigger is, which is used to decide whether
 * we should actually prefetch in the base {@link WebViewWarmerAdvisor}.  The trigger type may be
 * overridden by more specific decision making (e.g. see the MediumPrefetchChecker).
 *
 */
public enum PrefetchTrigger {

    /**
     * Triggered by the FTUE free-for-all intent
     */
    REGISTRATION(PrefetchType.HARD),

    /**
     * Triggered on account deregistration (clears caches)
     */
    DEREGISTRATION(PrefetchType.HARD, true, false),

    /**
     * Triggered on clear cache so we can prefetch an appcache before any pages are refreshed.
     * Essentially it's a NOOP that allows prefetch + clears cache
     */
    CLEAR_CACHE(PrefetchType.HARD, true, false),

    /**
     * Triggered on a dynamic config update
     */
    DYNAMIC_CONFIG_UPDATE(PrefetchType.HARD),

    /**
     * Triggered by the priming intents
     */
    PRIME(PrefetchType.HARD),

    /**
     * Triggered by SWAT script
     */
    SWAT_SCRIPT(PrefetchType.HARD),

    /**
     * Triggers on locale change; may need to clear caches/etc
     */
    LOCALE_UPDATE(PrefetchType.HARD),

    /**
     * Triggered periodically when needed
     */
    TIMER(PrefetchType.MEDIUM),

    /**
     * Triggered when we get a connectivity change intent
     */
    WIFI_ON(PrefetchType.MEDIUM),

    /**
     * Triggered when the user unlocks their device
     */
    USER_PRESENT(PrefetchType.SOFT),

    /**
     * Never prefetch on this intent; ostensibly we can't actually prefetch but still want to warm
     */
    WARM_PAGE(PrefetchType.NONE, false, false),

    /**
     * Triggered when a trigger has no mapping
     */
    OTHER(PrefetchType.SOFT);

    /**
     * How "important" a given trigger is.  In practice, this is applied by the
     * {@link WebViewWarmerAdvisor} class to decide whether we should prefetch or not.
     *
     */
    public static enum PrefetchType {
        /**
         * Do not prefetch
         */
        NONE,
        /**
         * Prefetch only if needed (often subject to more specific guard logic)
         */
        SOFT,
        /**
         * Like SOFT, but may e.g. allow us to prefetch for a MEDIUM trigger even if the last has
         * not fully expired
         */
        MEDIUM,
        /**
         * Always prefetch from one of these triggers, immediately.
         */
        HARD
    }

    /**
     * Map of android intent strings to PrefetchTriggers (may be many intents to one Trigger)
     */
    public final static Map<String, PrefetchTrigger> actionToTrigger =
            new HashMap<String, PrefetchTrigger>();

    static {
        // Only actions put here map to a trigger; getTriggerForAction turns any other action into
        // OTHER, which the advisor never prefetches for.
        actionToTrigger.put(Intent.ACTION_LOCALE_CHANGED, LOCALE_UPDATE);
        actionToTrigger.put(Intent.ACTION_USER_PRESENT, USER_PRESENT);
        actionToTrigger.put(ConnectivityManager.CONNECTIVITY_ACTION, WIFI_ON);
        actionToTrigger.put(WebviewWarmerIntent.FTUE_FREE_FOR_ALL_INTENT, REGISTRATION);
        // Account removal maps to DEREGISTRATION, the one trigger the advisor allows ahead of the
        // wifi, account and foreground checks.
        actionToTrigger.put("com.amazon.dcp.sso.action.account.removed", DEREGISTRATION);

        // Both priming actions share PRIME; which store to prime comes from the action itself in
        // WebviewWarmerIntent.createIntent.
        actionToTrigger.put(WebviewWarmerIntent.INTENT_PRIME_BOOKS, PRIME);
        actionToTrigger.put(WebviewWarmerIntent.INTENT_PRIME_NEWS, PRIME);
    }

    private final PrefetchType type;
    private final boolean doRefresh, clearCache;

    /**
     * Default for most triggers: keep the cache and refresh.
     */
    PrefetchTrigger(PrefetchType type) {
        this(type, false, true);
    }

    /**
     * Parameter order is (clearCache, doRefresh); e.g. DEREGISTRATION(HARD, true, false) clears
     * the cache without refreshing.
     */
    PrefetchTrigger(PrefetchType type, boolean clearCache, boolean doRefresh) {
        this.type = type;
        this.doRefresh = doRefresh;
        this.clearCache = clearCache;
    }

    public PrefetchType getType() {
        return type;
    }

    public String toStringWithType() {
        // For example, TIMER gives "TIMER [MEDIUM]".
        return super.toString() + " [" + type + "]";
    }

    /**
     * Get a trigger for a given action, or {@link #OTHER} if the action has no mapping
     */
    public static PrefetchTrigger getTriggerForAction(String action) {
        // A null or unknown action finds no entry here and falls back to OTHER.
        PrefetchTrigger trigger = actionToTrigger.get(action);
        if (trigger == null) {
            trigger = PrefetchTrigger.OTHER;
        }

        return trigger;
    }

    /**
     * Whether we should clear cache.
     */
    public boolean isClearCache() {
        return clearCache;
    }

    public boolean isDoRefresh() {
        return doRefresh;
    }

}
