package com.amazon.webapp.cms;

import android.content.Intent;

import com.amazon.webviewwarmer.WebviewWarmerIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Describes supported CMS Lifecycle events.
 */
public enum CMSLifecycleEvent {
    /**
     * An empty path list matches any intent data. DO_FTUE matches only when the data equals
     * "/stores".
     */
    COR_PFM_UPDATE(buildDataPaths()),
    FTUE_FREE_FOR_ALL(buildDataPaths()),
    DO_FTUE(buildDataPaths("/stores")),
    LOCALE_UPDATE(buildDataPaths());

    private static final String COR_PFM_CHANGED_INTENT = "com.amazon.dcp.sso.broadcast.CORPFMHasChanged";

    /**
     * Filled in the static block below. Enum constants are created before static initialisers run,
     * so every value put here is non-null.
     */
    public static final Map<String, CMSLifecycleEvent> actionToEvent = new HashMap<String, CMSLifecycleEvent>();

    static {
        actionToEvent.put(Intent.ACTION_LOCALE_CHANGED, LOCALE_UPDATE);
        actionToEvent.put(COR_PFM_CHANGED_INTENT, COR_PFM_UPDATE);
        actionToEvent.put(WebviewWarmerIntent.FTUE_FREE_FOR_ALL_INTENT, FTUE_FREE_FOR_ALL);
        actionToEvent.put(WebviewWarmerIntent.FTUE_DO, DO_FTUE);
    }

    private final List<String> dataPaths;

    /**
     * Creates a new enum.
     *
     * @param dataPaths data paths to match against. If empty, the data paths will not be matched.
     *                  At least one data path must equal the intent data path for the event to be
     *                  redirected to the correct receiver.
     */
    private CMSLifecycleEvent(@Nonnull final List<String> dataPaths) {
        this.dataPaths = dataPaths;
    }

    /**
     * Copies the varargs into a list. With no arguments the list is empty, which means "match any
     * data".
     */
    private static List<String> buildDataPaths(final String... dataPaths) {
        final List<String> result = new ArrayList<String>(3);
        for (final String dataPath : dataPaths) {
            result.add(dataPath);
        }

        return result;
    }

    /**
     * Get the data paths handled by this event.
     *
     * @return the data paths
     */
    public List<String> getDataPaths() {
        return dataPaths;
    }

    /**
     * Get the CMSLifecycleEvent associated with the given action
     * @param action the action for which the CMSLifecycleEvent is needed
     * @param data the data associated with the intent
     * @return the CMSLifecycleEvent associated with the action
     */
    public static CMSLifecycleEvent getEventForAction(final String action, final String data) {
        CMSLifecycleEvent event = actionToEvent.get(action);
        // An unmapped action gives null. Data is compared by exact string equality, so
        // "/stores/" or null data does not match DO_FTUE and the result is null.
        if (event != null && !event.dataPaths.isEmpty() && !event.dataPaths.contains(data)) {
            event = null;
        }

        return event;
    }

}
