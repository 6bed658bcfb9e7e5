/*
 * Opens the bookstore and then the newsstand, checking the URL each loads, the header bar's title
 * and subtitle, and that the loading spinner is drawn over the cover while the page loads.
 * drawingOrder flattens the view tree in pre-order so positions in its list can be compared.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.widget.HeaderActionBar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.webapp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the store opens on the URL built from the dynamic config, with its header and its loading spinner. */
@RunWith(RobolectricTestRunner.class)
public class OpenStoreTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Test
    public void opensBookstoreAndNewsstand() {
        KindleStoreActivityGen6 books = StoreTestSupport.open(
                StoreTestSupport.storeIntent("destination", "BOOKSTORE")).get();
        String url = StoreTestSupport.loadedUrl();
        // The URL is expected to use https with the test server's host and the /store path.
        assertTrue(url, url.startsWith(server.getBaseUrl().replace("http:", "https:") + "/store?"));
        assertTrue(url, url.contains("storefront-context=ebooks"));
        // While the page loads, the spinner is drawn after (over) the cover, the container's top child.
        FrameLayout container = books.findViewById(R.id.StoreHostWebView);
        View cover = container.getChildAt(container.getChildCount() - 1);
        View spinner = books.findViewById(R.id.storeHostWebViewProgressBar);
        List<View> drawn = drawingOrder(books.getWindow().getDecorView(), new ArrayList<View>());
        // A later position in the pre-order list means drawn later, which puts the spinner on top.
        assertTrue(cover.isShown() && spinner.isShown() && drawn.indexOf(spinner) > drawn.indexOf(cover));
        HeaderActionBar bar = books.findViewById(R.id.header_action_bar);
        assertEquals("Book Store", bar.getTitle());
        assertEquals("Books", bar.getSubtitle());

        // The newsstand is picked by storefront-context alone, without a destination extra.
        KindleStoreActivityGen6 news = StoreTestSupport.open(
                StoreTestSupport.storeIntent("storefront-context", "periodicals")).get();
        assertTrue(StoreTestSupport.loadedUrl().contains("storefront-context=periodicals"));
        bar = news.findViewById(R.id.header_action_bar);
        assertEquals("Newsstand", bar.getTitle());
    }

    /** @return the view and its descendants in the order they are drawn */
    private static List<View> drawingOrder(View view, List<View> drawn) {
        drawn.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            drawingOrder(((ViewGroup) view).getChildAt(i), drawn);
        }
        return drawn;
    }
}
