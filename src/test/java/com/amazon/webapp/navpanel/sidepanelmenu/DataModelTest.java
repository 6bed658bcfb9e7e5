/*
 * Checks that DataModel keeps its root nodes in order and moves items between parents correctly.
 * Each test feeds MenuItem updates (id, parent id, title, priority) and runs Robolectric's main
 * looper, so work posted to the main thread is done. It then compares the root titles in order.
 */
package com.amazon.webapp.navpanel.sidepanelmenu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The side panel's model: group order and moves between parents. */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    private static List<String> roots(DataModel model) {
        List<String> titles = new ArrayList<String>();
        for (Node node : model.getRootNodes()) {
            titles.add(node.getTitle());
        }
        return titles;
    }

    @Test
    public void groupsSortByPriorityAndTheShopGroupComesFirst() {
        DataModel model = new DataModel();
        model.addOrUpdateMenuItem(new MenuItem("tablet_side_panel_books/Featured", null, "Featured", 1));
        model.addOrUpdateMenuItem(new MenuItem("library", null, "Library", 0));
        model.addOrUpdateMenuItem(new MenuItem("tablet_side_panel_books/Genres", null, "Genres", 2));
        ShadowLooper.idleMainLooper();
        // Library has priority 0 yet comes last, so ids under tablet_side_panel_books/ are
        // expected to rank ahead of other roots, and among themselves by priority, 1 before 2.
        assertEquals("[Featured, Genres, Library]", roots(model).toString());

        model.removeMenuItem("tablet_side_panel_books/Featured");
        ShadowLooper.idleMainLooper();
        assertEquals("[Genres, Library]", roots(model).toString());
    }

    @Test
    public void itemMovedToTheRootCanChangeItsPriority() {
        DataModel model = new DataModel();
        model.addOrUpdateMenuItem(new MenuItem("a", null, "A", 1));
        model.addOrUpdateMenuItem(new MenuItem("b", null, "B", 2));
        model.addOrUpdateMenuItem(new MenuItem("x", "a", "X", 1));
        ShadowLooper.idleMainLooper();
        // A null parent moves x from a to the root, and priority 3 places it after A (1) and B
        // (2).
        model.addOrUpdateMenuItem(new MenuItem("x", null, "X", 3));
        ShadowLooper.idleMainLooper();
        assertEquals("[A, B, X]", roots(model).toString());
        // Changing the priority of an item already at the root re-sorts it: 0 puts X first.
        model.addOrUpdateMenuItem(new MenuItem("x", null, "X", 0));
        ShadowLooper.idleMainLooper();
        assertEquals("[X, A, B]", roots(model).toString());
    }

    @Test
    public void orphanCanChangeItsPriorityAndMoveToAKnownParent() {
        DataModel model = new DataModel();
        // Parent p is not known yet, so x starts as an orphan and then changes priority while
        // still orphaned.
        model.addOrUpdateMenuItem(new MenuItem("x", "p", "X", 1));
        model.addOrUpdateMenuItem(new MenuItem("x", "p", "X", 2));
        model.addOrUpdateMenuItem(new MenuItem("a", null, "A", 1));
        model.addOrUpdateMenuItem(new MenuItem("x", "a", "X", 2));
        model.addOrUpdateMenuItem(new MenuItem("p", null, "P", 2));
        ShadowLooper.idleMainLooper();
        assertEquals("[A, P]", roots(model).toString());
        List<Node> groups = new ArrayList<Node>(model.getRootNodes());
        // A holds x and P, added last, holds nothing, so x did not stay with the parent it first
        // named.
        assertEquals(1, groups.get(0).getChildrenCount());
        assertEquals(0, groups.get(1).getChildrenCount());
    }
}
