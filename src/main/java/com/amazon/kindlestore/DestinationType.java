package com.amazon.kindlestore;

import com.amazon.webapp.SWATLog;

import javax.annotation.CheckForNull;

/**
 * Valid destination types in the Kindle Storefront for opening/searching.
 */
public enum DestinationType {

    /**
     * Page for periodicals.
     */
    NEWSSTAND,
    /**
     * Front page of the Kindle Store.
     */
    BOOKSTORE,
    /**
     * Search page.
     */
    SEARCH,
    /**
     * Storefront search page.
     */
    STOREFRONTSEARCH,
    /**
     * Detail page.
     */
    DETAIL,

    /**
     * Feature document page.
     */
    FEATUREDOC,

    /**
     * Browse node page.
     */
    BROWSENODE;

    /**
     * A shared logging tag for querying DestinationType from a string.
     */
    private static final String LOG_TAG = "SWAT-DestType";

    /**
     * This performs a case sensitive lookup on the name of the enumeration member and returns that
     * enum value. If the string does not match, null is returned.
     * <p>
     * For example, the string <i>"NEWSSTAND"</i> would return the enumeration member <i>NEWSSTAND</i>
     * while the string <i>"NEWS"</i> would return <i>null</i>.
     *
     * @param destination
     *            the destination to return
     * @return a DestinationType instance that matches the supplied case sensitive string, otherwise
     *         null.
     */
    @CheckForNull
    public static DestinationType getEnum(String destination) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null. Both cases are logged and returned as null, so callers must handle null. Matching
        // is case-sensitive, so "newsstand" yields null.
        DestinationType type = null;
        try {
            type = DestinationType.valueOf(destination);
        } catch (IllegalArgumentException e) {
            SWATLog.w(LOG_TAG, String.format("Unrecognized destination value of %s. Returning null.", destination));
        } catch (NullPointerException e) {
            SWATLog.w(LOG_TAG, String.format("Unrecognized destination value of %s. Returning null.", destination));
        }
        return type;
    }

}
