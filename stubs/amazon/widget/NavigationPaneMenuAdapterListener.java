/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.view.View;

/**
 * Lets the owner of a NavigationPane fill in the rows it inflates.
 */
public interface NavigationPaneMenuAdapterListener {
    void updateChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView);

    void updateGroupView(int groupIndex, boolean isExpanded, View convertView);
}
