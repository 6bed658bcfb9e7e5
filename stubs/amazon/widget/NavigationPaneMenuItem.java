/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

/**
 * One row of a NavigationPaneMenu.
 */
public class NavigationPaneMenuItem {
    private final CharSequence title;
    private final NavigationPaneMenu.MenuItemType type;
    private Object data;
    private boolean checkable;
    private boolean checked;
    private int customLayoutResourceId;

    NavigationPaneMenuItem(CharSequence title, NavigationPaneMenu.MenuItemType type) {
        this.title = title;
        this.type = type;
    }

    public CharSequence getTitle() {
        return title;
    }

    public NavigationPaneMenu.MenuItemType getType() {
        return type;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        this.checked = checkable && checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCustomLayoutResourceId(int layoutResourceId) {
        this.customLayoutResourceId = layoutResourceId;
    }

    public int getCustomLayoutResourceId() {
        return customLayoutResourceId;
    }
}
