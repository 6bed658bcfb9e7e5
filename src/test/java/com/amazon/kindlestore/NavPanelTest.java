/*
 * Opens the bookstore and checks the left side panel against the server's nav panel: group order,
 * an item left out, the opened and closed events sent to the page, and the store intent an item's
 * click starts. texts and row are static so NavPanelBackupTest can reuse them to read and find
 * rows.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;

import com.amazon.webapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * J9: the side panel shows the server's nav panel, opens and closes, and its items open the store.
 * (The app keeps singletons, so the whole path is one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class NavPanelTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private SidePanel panel;

    @Before
    public void setUp() throws Exception {
        KindleStoreActivityGen6 store = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE")).get();
        StoreTestSupport.pageFinished();
        panel = ((SidePanelLayout) store.findViewById(R.id.sidePanelLayout)).getLeftPanel();
    }

    @Test
    public void panelShowsServerGroupsInOrderAndOpensTheStore() throws Exception {
        // The panel fills asynchronously, so the test waits for a known entry before reading all
        // texts.
        assertTrue(StoreTestSupport.await(() -> texts(panel).contains("Featured")));
        List<String> texts = texts(panel);
        // texts follows layout order, so index order is the order the groups and items appear in
        // the panel.
        assertTrue(texts.toString(), texts.indexOf("Featured") < texts.indexOf("Editors' Picks")
                && texts.indexOf("Editors' Picks") < texts.indexOf("Genres")
                && texts.indexOf("Genres") < texts.indexOf("Mystery"));
        // Science is expected to be left out of the panel.
        assertTrue(!texts.contains("Science"));

        panel.open();
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.navpanel.opened'"));
        panel.close();
        assertTrue(StoreTestSupport.scripts().contains("nativehost.triggerNativeEvent('nativehost.navpanel.closed'"));
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so the next started activity is the one from the row click.
        app.clearNextStartedActivities();
        row(panel, "Mystery").performClick();
        // The click's intent is started asynchronously, so the test waits for it.
        assertTrue(StoreTestSupport.await(() -> app.peekNextStartedActivity() != null));
        Intent opened = app.getNextStartedActivity();
        assertEquals(StoreTestSupport.OPEN_STORE, opened.getAction());
        assertEquals("BOOKSTORE", opened.getStringExtra("destination"));
        // The node travels inside the extras and is checked through their string form.
        assertTrue(opened.getExtras().toString(), opened.getExtras().toString().contains("node=mystery"));
    }

    /**
     * Depth-first in child index order; only TextViews contribute text.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first TextView with exactly this text, or null when none matches.
     */
    static View row(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
