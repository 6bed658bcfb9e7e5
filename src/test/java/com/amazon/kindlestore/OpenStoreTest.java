package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.widget.HeaderActionBar;


import com.amazon.webapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the store opens on the URL built from the dynamic config, with its header. */
@RunWith(RobolectricTestRunner.class)
public class OpenStoreTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Test
    public void opensBookstoreAndNewsstand() {
        KindleStoreActivityGen6 books = StoreTestSupport.open(
                StoreTestSupport.storeIntent("destination", "BOOKSTORE")).get();
        String url = StoreTestSupport.loadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl().replace("http:", "https:") + "/store?"));
        assertTrue(url, url.contains("storefront-context=ebooks"));
        HeaderActionBar bar = books.findViewById(R.id.header_action_bar);
        assertEquals("Book Store", bar.getTitle());
        assertEquals("Books", bar.getSubtitle());

        KindleStoreActivityGen6 news = StoreTestSupport.open(
                StoreTestSupport.storeIntent("storefront-context", "periodicals")).get();
        assertTrue(StoreTestSupport.loadedUrl().contains("storefront-context=periodicals"));
        bar = news.findViewById(R.id.header_action_bar);
        assertEquals("Newsstand", bar.getTitle());
    }
}
