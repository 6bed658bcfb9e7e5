/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list of menu rows; a click is reported to its listener.
 */
public class NavigationPane extends ListView {
    /** How a pane looks. */
    public static class NavigationPaneConfiguration {
        private int[] groupLayoutResources = new int[0];

        public void setVisibleChildLimit(int limit) {
        }

        public void setApplicationTitle(String title) {
        }

        public void setGroupLayoutResources(int[] layouts) {
            groupLayoutResources = layouts;
        }
    }

    /** Told of a click on a row. */
    public interface OnNavigationMenuItemClickListener {
        boolean onNavigationMenuItemClick(NavigationPaneMenuItem item, View view);
    }

    private final NavigationPaneConfiguration configuration;
    private NavigationPaneMenu menu;
    private NavigationPaneMenuItem selectedItem;
    private OnNavigationMenuItemClickListener clickListener;
    private NavigationPaneMenuAdapterListener adapterListener;
    private final MenuAdapter adapter = new MenuAdapter();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }
    };

    public NavigationPane(Context context, NavigationPaneConfiguration configuration) {
        super(context);
        this.configuration = configuration;
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavigationPaneMenuItem item = menu.getItem(position);
                if (item != null && item.getType() == NavigationPaneMenu.MenuItemType.NORMAL
                        && (clickListener == null || !clickListener.onNavigationMenuItemClick(item, view))) {
                    setSelectedItem(item);
                }
            }
        });
    }

    public void setMenu(NavigationPaneMenu menu) {
        if (this.menu != null) {
            this.menu.unregisterObserver(observer);
        }
        this.menu = menu;
        menu.registerObserver(observer);
        adapter.notifyDataSetChanged();
    }

    public NavigationPaneMenu getMenu() {
        return menu;
    }

    public void setOnNavigationMenuItemClickListener(OnNavigationMenuItemClickListener listener) {
        clickListener = listener;
    }

    public void setNavigationPaneMenuAdapterListener(NavigationPaneMenuAdapterListener listener) {
        adapterListener = listener;
        adapter.notifyDataSetChanged();
    }

    public NavigationPaneMenuItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(NavigationPaneMenuItem item) {
        selectedItem = item;
        if (item != null) {
            item.setChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menu == null ? 0 : menu.size();
        }

        @Override
        public Object getItem(int position) {
            return menu.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavigationPaneMenuItem item = menu.getItem(position);
            int layout = item.getCustomLayoutResourceId();
            if (layout == 0 && item.getType() == NavigationPaneMenu.MenuItemType.GROUP_HEADER
                    && configuration.groupLayoutResources.length > 0) {
                layout = configuration.groupLayoutResources[0];
            }
            View row;
            if (layout != 0) {
                row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            } else {
                TextView text = new TextView(getContext());
                text.setText(item.getTitle());
                text.setPadding(16, 12, 16, 12);
                if (item.getType() == NavigationPaneMenu.MenuItemType.GROUP_HEADER) {
                    text.setTypeface(Typeface.DEFAULT_BOLD);
                }
                row = text;
            }
            row.setActivated(item.isChecked());
            if (adapterListener != null) {
                adapterListener.updateGroupView(position, false, row);
            }
            return row;
        }
    }
}
