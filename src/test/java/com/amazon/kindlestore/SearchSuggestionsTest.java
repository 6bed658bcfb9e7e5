/*
 * Opens the store on a detail page, types prefixes into the header bar's auto-complete search
 * view, and waits until its suggestion list changes. Each list is checked against what the
 * completion host answers; setUp starts that host on the stub server after the rule has registered
 * the device.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;

import amazon.widget.AutoCompleteSearchView;
import amazon.widget.HeaderActionBar;

import com.amazon.webapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** J8: what the user types in the bar's search view brings the completion service's suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Before
    public void setUp() throws Exception {
        server.startCompletionHost();
    }

    @Test
    public void prefixesBringTheirSuggestions() throws Exception {
        // A detail page has no storefront context.
        KindleStoreActivityGen6 store = StoreTestSupport.open(
                StoreTestSupport.storeIntent("destination", "DETAIL", "asin", "B000000001")).get();
        AutoCompleteSearchView search = ((HeaderActionBar) store.findViewById(R.id.header_action_bar))
                .getAutoCompleteSearchView();
        // Each expected list also fixes the order the view holds the suggestions in.
        assertEquals(Arrays.asList("harry potter", "hardcover", "hard times"), suggest(search, "har"));
        assertEquals(Arrays.asList("mystery", "my first book"), suggest(search, "my"));
    }

    /**
     * Polls until getSuggestions returns a different object than before typing; this is an
     * identity test, so a new list with equal contents still counts. It polls at most 250 × 20 ms
     * = 5 s, idling the main looper so posted results land, then returns whatever the view holds
     * and lets the assertion fail on it.
     */
    private static List<String> suggest(AutoCompleteSearchView search, String text) throws InterruptedException {
        List<String> before = search.getSuggestions();
        search.setText(text);
        for (int i = 0; i < 250 && search.getSuggestions() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return search.getSuggestions();
    }
}
