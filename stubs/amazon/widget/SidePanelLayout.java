/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lays the content out with a side panel over its left edge.
 */
public class SidePanelLayout extends FrameLayout {
    public SidePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the first SidePanel among the children, or null
     */
    public SidePanel getLeftPanel() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SidePanel) {
                return (SidePanel) getChildAt(i);
            }
        }
        return null;
    }
}
