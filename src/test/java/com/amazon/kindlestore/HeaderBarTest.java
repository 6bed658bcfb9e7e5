/*
 * Drives the header bar from the page's side through its bridge object and checks both the bar's
 * widgets and the scripts sent back to the page. setUp opens the bookstore and finishes the page
 * load so the bridge object exists, and each test idles the main looper after page calls before
 * reading the bar. Refinement lists are JSON objects keyed by a version, and find and rowOf walk
 * the view tree to reach the panes and rows the bar builds from them.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RatingBar;
import android.widget.TextView;

import amazon.widget.AutoCompleteSearchView;
import amazon.widget.CategoryList;
import amazon.widget.HeaderActionBar;
import amazon.widget.NavigationPane;

import com.amazon.kindlestore.widget.headerbar.views.FilterPane;
import com.amazon.kindlestore.widget.headerbar.views.SortPane;
import com.amazon.webapp.HeaderBarComponent;
import com.amazon.webapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J7: the page drives the header bar, and the user's picks in it reach the page. */
@RunWith(RobolectricTestRunner.class)
public class HeaderBarTest {
    /**
     * Version 1 of a category list, with Books as the selected parent and Mystery and History as
     * children.
     */
    private static final String CATEGORIES = "{\"versions\":{\"1\":{\"title\":\"Department\",\"parents\":"
            + "[{\"id\":\"books\",\"name\":\"Books\",\"selected\":true}],\"children\":[{\"id\":\"mystery\","
            + "\"name\":\"Mystery\"},{\"id\":\"history\",\"name\":\"History\"}]}}}";
    /**
     * Two sort options, Relevance preselected and Price second.
     */
    private static final String SORTS = "{\"versions\":{\"1\":{\"title\":\"Sort\",\"options\":"
            + "[{\"id\":\"relevance\",\"name\":\"Relevance\",\"selected\":true},{\"id\":\"price\",\"name\":\"Price\"}]}}}";
    /**
     * Two filters; the first, id 4, is expected to be drawn as a four-star rating.
     */
    private static final String FILTERS = "{\"versions\":{\"1\":{\"title\":\"Rating\",\"filters\":"
            + "[{\"id\":\"4\",\"name\":\"4 stars and up\"},{\"id\":\"free\",\"name\":\"Free\"}]}}}";

    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private KindleStoreActivityGen6 store;
    private HeaderActionBar bar;
    private HeaderBarComponent page;

    @Before
    public void setUp() throws Exception {
        store = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE")).get();
        StoreTestSupport.pageFinished();
        bar = store.findViewById(R.id.header_action_bar);
        // The page's side of the bar, looked up by the name it is registered under; its setters
        // take JSON-encoded values.
        page = StoreTestSupport.jsObject("nativehost_HEADERBAR");
    }

    @Test
    public void pageSetsTheBarAndSearchReachesThePage() {
        // Each argument is a JSON string literal, so the quotes belong to it; the encoded newline
        // is expected to be dropped, giving MysteryBooks.
        page.setTitle("\"Mystery\\nBooks\"");
        page.setSubtitle("\"12 results\"");
        page.setSearchQueryHint("\"Search books\"");
        page.setSearchQueryText("\"agatha\"");
        page.setSearchState("\"OPEN\"");
        ShadowLooper.idleMainLooper();
        AutoCompleteSearchView search = bar.getAutoCompleteSearchView();
        assertEquals("MysteryBooks", bar.getTitle());
        assertEquals("12 results", bar.getSubtitle());
        assertEquals("Search books", search.getHint().toString());
        assertEquals("agatha", search.getText().toString());
        assertEquals(HeaderActionBar.SearchState.OPEN, bar.getSearchState());
        // Opening search is expected to be reported back to the page as a searchStateChanged
        // event.
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.headerbar.searchStateChanged'"));

        // The surrounding spaces are expected to be trimmed from both the query and the prefix
        // sent to the page.
        search.setText(" agatha christie ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(StoreTestSupport.scripts(), StoreTestSupport.scripts().contains(
                "nativehost.headerbar.search', {\"searchPrefix\":\"agatha christie\",\"query\":\"agatha christie\"}"));

        // The library button leaves the store by starting the library's open action.
        bar.getActionsMenu().findItem(R.id.header_action_bar_library_store_button).getActionView().performClick();
        assertEquals("com.amazon.kindle.OPEN_LIBRARY",
                Shadows.shadowOf(store).getNextStartedActivity().getAction());
    }

    @Test
    public void refinementsAreOfferedAndPicksReachThePage() {
        page.setCategoriesList(CATEGORIES);
        page.setSortList(SORTS);
        page.setFilterList(FILTERS);
        // The lists are only offered after attachRefinements; an empty argument is enough here.
        page.attachRefinements("");
        ShadowLooper.idleMainLooper();
        assertTrue(bar.hasRefineMenuPopup());

        CategoryList categories = find(bar, CategoryList.class);
        assertEquals("Books", categories.getFilterItems().get(0).toString());
        // Books is both the first item and the selected one, because the list marks it selected.
        assertEquals("Books", categories.getSelectedItem().toString());
        rowOf(categories, "History").performClick();
        assertTrue(StoreTestSupport.scripts().contains("'nativehost.refine.categoryChanged', {\"id\":\"history\"}"));

        SortPane sorts = find(bar, SortPane.class);
        assertEquals("Relevance", sorts.getSelectedItem().getTitle().toString());
        // Position 1 is Price, the second option, so the page gets its id.
        sorts.performItemClick(null, 1, 1);
        assertTrue(StoreTestSupport.scripts().contains("'nativehost.refine.sortChanged', {\"id\":\"price\"}"));

        FilterPane filters = find(bar, FilterPane.class);
        // Row 0 of the filter adapter is the four-star entry, built without a recycled view.
        View fourStars = filters.getAdapter().getView(0, null, filters);
        assertEquals(4f, ((RatingBar) fourStars.findViewById(R.id.swat_ratingbar_nav_pane_menu_header)).getRating(), 0f);
        filters.performItemClick(null, 1, 1);
        assertTrue(StoreTestSupport.scripts().contains("'nativehost.refine.filterChanged', {\"id\":\"free\"}"));

        page.detachRefinements("");
        ShadowLooper.idleMainLooper();
        // Detaching removes the refine popup again.
        assertTrue(!bar.hasRefineMenuPopup());
    }

    @Test
    public void listOfAnUnreadVersionIsNotOffered() {
        // Renaming the version key to 2 makes the category list one the bar doesn't read, so only
        // that pane is missing while the sort pane still appears.
        page.setCategoriesList(CATEGORIES.replace("\"1\"", "\"2\""));
        page.setSortList(SORTS);
        page.attachRefinements("");
        ShadowLooper.idleMainLooper();
        assertNull(find(bar, CategoryList.class));
        assertTrue(find(bar, SortPane.class) != null);
    }

    /**
     * Depth-first search returning the first view of the type; a NavigationPane is returned if it
     * matches but is never searched inside.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup && !(view instanceof NavigationPane)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the whole subtree, then returns the first TextView whose text matches exactly,
     * failing the test if there is none.
     */
    private static TextView rowOf(ViewGroup group, String text) {
        List<View> all = new ArrayList<View>();
        collect(group, all);
        for (View v : all) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Pre-order: each group is added before its children, in child index order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
