/*
 * Drives the store activity with one intent per destination and checks the URL it loads for the
 * query arguments and fragment each destination should produce. Each open replaces the last loaded
 * URL, so every assertUrl call checks only the page of the open just before it. The last step
 * reuses one controller to show that a new intent delivered to a running store is picked up on
 * resume.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** J2: the store opens at the destination its intent names. */
@RunWith(RobolectricTestRunner.class)
public class DestinationsTest {
    /**
     * Built with true; GuardsTest passes false and then calls registerDevice itself.
     */
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    /**
     * Checks substrings rather than the whole URL, so argument order and extra arguments don't
     * matter; the failure message carries the full URL.
     */
    private static void assertUrl(String... parts) {
        String url = StoreTestSupport.loadedUrl();
        for (String part : parts) {
            assertTrue(url + " lacks " + part, url.contains(part));
        }
    }

    @Test
    public void destinationsAndTheirArguments() {
        StoreTestSupport.open(StoreTestSupport.storeIntent(
                "destination", "SEARCH", "term", "agatha christie", "prefix", "aga", "alias", "digital-magazines"));
        // The alias is expected to put the search in the periodicals storefront context, and the
        // space in the term is form-encoded as a plus.
        assertUrl("/store?", "storefront-context=periodicals", "field-keywords=agatha+christie", "sprefix=aga",
                "#destination=SEARCH");

        // Destinations without a storefront context: detail, feature document, browse node.
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "DETAIL", "asin", "B000000001"));
        assertUrl("asin=B000000001", "#action=detail");
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("node", "154606011");
        // A parameter without a value is left out.
        queryParams.put("storefront-context", null);
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BROWSENODE").putExtra("queryParams", queryParams));
        assertUrl("node=154606011", "#action=browse");
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "FEATUREDOC", "docId", "1000"));
        assertUrl("docId=1000", "#action=featuredoc");
        ActivityController<KindleStoreActivityGen6> store =
                StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "STOREFRONTSEARCH", "term", "ships"));
        // Unlike the other destinations, STOREFRONTSEARCH is expected to keep destination and term
        // as plain query arguments with no action fragment.
        assertUrl("destination=STOREFRONTSEARCH", "term=ships");

        // A new intent for the open store reloads it on resume.
        Intent news = StoreTestSupport.storeIntent("destination", "NEWSSTAND");
        // The intent arrives between pause and resume, the order a running activity sees, and the
        // reload is checked after resume.
        store.pause().newIntent(news).resume();
        assertUrl("storefront-context=periodicals", "#destination=NEWSSTAND");
    }
}
