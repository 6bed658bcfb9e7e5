package com.amazon.webviewwarmer;

import android.content.Context;

import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;
import com.amazon.webapp.utils.NetworkConnectivityUtility;

/**
 * Class which contains all the logic necessary to determine whether the webview warmer service should prefetch for a
 * target trigger.
 *
 */
public class WebViewWarmerAdvisor {

    private final WebViewWarmerTimestamps timestamps;
    private static final String LOG_TAG = "SWAT-WVWarmAdvisor";

    /**
     * Matches the 0 default and reset value written by AndroidWebViewWarmerTimestamps.
     */
    public static final long NEVER_REFRESHED = 0L;

    /**
     * Constructor.
     *
     * @param timestamps WebView Warmer timestamp instance
     */
    public WebViewWarmerAdvisor(WebViewWarmerTimestamps timestamps) {
        this.timestamps = timestamps;
    }

    /**
     * Generates a {@link WebViewWarmerRefreshCriteria} from information in the {@link Context}, and
     * passes that to the base decision-maker.
     */
    public boolean shouldRefresh(Context context, PrefetchTrigger trigger) {
        // A new criteria object and a new AppCacheEmptyChecker are built for every call, so
        // nothing is cached between decisions.
        WebViewWarmerRefreshCriteria refreshCriteria = new WebViewWarmerRefreshCriteria();
        refreshCriteria.setForeground(SWATApplication.isForeground());
        refreshCriteria.setLastRefreshTime(timestamps.getLastRefreshTimestamp(context));
        refreshCriteria.setTrigger(trigger);
        refreshCriteria.setPrefetchIntervalInMin(WebViewWarmerService.getPrefetchIntervalInMin(context));
        refreshCriteria.setMediumPrefetchChecker(new AppCacheEmptyChecker());
        refreshCriteria.setWifiConnected(NetworkConnectivityUtility.isWifiConnected(context));
        refreshCriteria.setHasAmazonAccount(AuthTokenUtils
                .isDeviceRegisteredWithTimeouts((SWATApplication) context.getApplicationContext(), 5000L));
        return shouldRefresh(context, refreshCriteria);
    }

    /**
     * This is the base decision-making logic for whether we should prefetch or not. The first
     * category is whether or not we can prefetch at all. e.g.:
     *
     * <ul>
     * <li>A null trigger or an unmapped (OTHER) trigger never prefetches</li>
     * <li>DEREGISTRATION must always work</li>
     * <li>Do not prefetch if we are not connected to a wifi network</li>
     * <li>Do not prefetch if we cannot discern a user (i.e. the device appears to be
     * unregistered)</li>
     * <li>Do not prefetch when the Store is in the foreground (note that DEREGISTRATION above
     * happens before this stop).</li>
     * </ul>
     *
     * After that, the trigger to determine refresh eligibility:
     *
     * <ul>
     * <li>Always refresh for HARD triggers.</li>
     * <li>For MEDIUM triggers, use the criteria's {@link MediumPrefetchChecker}; the
     * default implementation prefetches on MEDIUM when any of our static URLs is not in the
     * AppCache</li>
     * <li>All other triggers use the time threshold.</li>
     * </ul>
     *
     * @param ctx
     *        Android <code>Context</code>
     * @param refreshInfo
     *        The criteria (trigger, foreground state, last refresh time, prefetch interval, wifi
     *        and account state) to decide on
     * @return whether the warmer service should prefetch or not based on the provided list of
     *         criteria
     */
    public boolean shouldRefresh(Context ctx, WebViewWarmerRefreshCriteria refreshInfo) {

        PrefetchTrigger trigger = refreshInfo.getTrigger();

        if (trigger == null) {
            SWATLog.w(LOG_TAG, "Null trigger (should never happen), prefetch disabled");
            return false;
        }

        // Checked before the wifi, account and foreground checks, so deregistration passes even
        // when the device no longer looks registered; moving it lower would block the cache
        // clearing.
        if (PrefetchTrigger.DEREGISTRATION == trigger) {
            SWATLog.i(LOG_TAG, "Deregistration event triggering warmer service to clear caches");
            return true;
        }

        // OTHER is a SOFT trigger but is rejected here, so it never reaches the time threshold
        // below.
        if (PrefetchTrigger.OTHER == trigger) {
            SWATLog.i(LOG_TAG, "Ignoring prefetch trigger " + trigger +
                    ": add an explicit mapping in PrefetchTrigger.actionToTrigger");
            return false;
        }

        if (!refreshInfo.isWifiConnected()) {
            SWATLog.i(LOG_TAG, "Prefetch/prime intent disabled when not on wifi");
            return false;
        }

        if (!refreshInfo.hasAmazonAccount()) {
            SWATLog.i(LOG_TAG, "Device appears to be unregistered, skipping prefetch");
            return false;
        }

        if (refreshInfo.isForeground()) {
            SWATLog.i(LOG_TAG, "Store is in the foreground, skipping prefetch");
            return false;
        }

        // HARD triggers skip both the timestamp and the MEDIUM checker.
        if (PrefetchTrigger.PrefetchType.HARD == trigger.getType()) {
            SWATLog.i(LOG_TAG, "Trigger " + trigger + " is HARD, will prefetch");
            return true;
        }

        SWATLog.d(LOG_TAG, "Determining if we should prefetch for trigger "
                + trigger.toStringWithType());

        // On top of meeting the prefetch criteria, we also check the last refresh time
        long lastRefreshTime = refreshInfo.getLastRefreshTime();
        // 0 means no refresh was ever stored, or the timestamp was reset.
        if (lastRefreshTime == NEVER_REFRESHED) {
            SWATLog.i(LOG_TAG, "Never refreshed, we should do one now.");
            return true;
        }

        // The clock has been set into the past; reset and carry on.
        if (lastRefreshTime > System.currentTimeMillis()) {
            SWATLog.i(LOG_TAG,
                    "Last refresh time is the future (should never happen), resetting to never and allowing refresh now");
            // Persisting 0 means later checks also see NEVER_REFRESHED until a new refresh time is
            // stored.
            timestamps.resetLastRefreshedTimestamp(ctx);
            return true;
        }

        // In MS
        long prefetchInterval = refreshInfo.getPrefetchIntervalInMin() * 60 * 1000;
        // For example, a 30 minute interval is 1,800,000 ms, so a refresh stored at time T expires
        // at T + 1,800,000.
        long prefetchExpiration = lastRefreshTime + prefetchInterval;

        // Reaching the expiration exactly counts as expired.
        boolean refreshResult = (prefetchExpiration <= System.currentTimeMillis());

        // For MEDIUM triggers the checker can only force a refresh before expiry; when it returns
        // false, or is null, the time result decides. The checker still runs when the interval has
        // already expired.
        if (PrefetchTrigger.PrefetchType.MEDIUM == trigger.getType()) {
            MediumPrefetchChecker checker = refreshInfo.getMediumPrefetchChecker();
            if (checker != null) {
                if (checker.shouldRefresh(ctx)) {
                    return true;
                }
            }
        }

        // Minutes are truncated; e.g. 119,999 ms since the last refresh logs as 1 m.
        String msg = String.format("Last refresh time was %d m ago, (%s %d m) - %srefreshing",
                ((System.currentTimeMillis() - lastRefreshTime) / 1000 / 60), refreshResult ? ">="
                        : "<", refreshInfo.getPrefetchIntervalInMin(), refreshResult ? "" : "not ");

        SWATLog.i(LOG_TAG, msg);
        return refreshResult;
    }

    /**
     * Simple data class for containing parameters that go into the logic in
     * {@link WebViewWarmerAdvisor}
     */
    public static class WebViewWarmerRefreshCriteria {
        /**
         * Unset fields stay false, 0 or null, so a criteria with no trigger set is always
         * rejected.
         */
        private boolean isForeground, isWifiConnected, hasAmazonAccount;
        private long lastRefreshTime;
        private int prefetchIntervalInMin;
        private PrefetchTrigger trigger;
        private MediumPrefetchChecker mediumPrefetchChecker;

        /**
         * Whether we've been registered
         */
        public boolean hasAmazonAccount() {
            return hasAmazonAccount;
        }

        public void setHasAmazonAccount(boolean hasAmazonAccount) {
            this.hasAmazonAccount = hasAmazonAccount;
        }

        public boolean isForeground() {
            return isForeground;
        }

        public void setForeground(boolean isForeground) {
            this.isForeground = isForeground;
        }

        public long getLastRefreshTime() {
            return lastRefreshTime;
        }

        public void setLastRefreshTime(long lastRefreshTime) {
            this.lastRefreshTime = lastRefreshTime;
        }

        public int getPrefetchIntervalInMin() {
            return prefetchIntervalInMin;
        }

        public void setPrefetchIntervalInMin(int prefetchIntervalInMin) {
            this.prefetchIntervalInMin = prefetchIntervalInMin;
        }

        public boolean isWifiConnected() {
            return isWifiConnected;
        }

        public void setWifiConnected(boolean isWifiConnected) {
            this.isWifiConnected = isWifiConnected;
        }

        public PrefetchTrigger getTrigger() {
            return trigger;
        }

        public void setTrigger(PrefetchTrigger trigger) {
            this.trigger = trigger;
        }

        public MediumPrefetchChecker getMediumPrefetchChecker() {
            return mediumPrefetchChecker;
        }

        public void setMediumPrefetchChecker(MediumPrefetchChecker mediumPrefetchChecker) {
            this.mediumPrefetchChecker = mediumPrefetchChecker;
        }

    }
}
