/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a NavigationPane shows.
 */
public class NavigationPaneMenu {
    public enum MenuItemType { NORMAL, GROUP_HEADER }

    private final List<NavigationPaneMenuItem> items = new ArrayList<NavigationPaneMenuItem>();
    private final DataSetObservable observable = new DataSetObservable();

    public NavigationPaneMenuItem addItem(CharSequence title, MenuItemType type) {
        NavigationPaneMenuItem item = new NavigationPaneMenuItem(title, type);
        items.add(item);
        observable.notifyChanged();
        return item;
    }

    public NavigationPaneMenuItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
        observable.notifyChanged();
    }

    void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
