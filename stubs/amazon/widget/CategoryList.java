/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two rows of choices: the filter items (the parents) above the categories.
 */
public class CategoryList extends LinearLayout {
    /** Told of a click on an item. */
    public interface OnCategoryListClickListener {
        void onFilterItemClick(int idx, CharSequence item, View clickedView);

        void onCategoryItemClick(int idx, CharSequence item, View clickedView);
    }

    private final LinearLayout filters;
    private final LinearLayout categories;
    private final List<CharSequence> filterItems = new ArrayList<CharSequence>();
    private final List<CharSequence> categoryItems = new ArrayList<CharSequence>();
    private OnCategoryListClickListener listener;
    private CharSequence selectedItem;

    public CategoryList(Context context) {
        super(context);
        setOrientation(VERTICAL);
        filters = new LinearLayout(context);
        filters.setOrientation(VERTICAL);
        categories = new LinearLayout(context);
        categories.setOrientation(VERTICAL);
        addView(filters);
        addView(categories);
    }

    public void setOnCategoryListClickListener(OnCategoryListClickListener listener) {
        this.listener = listener;
    }

    public void clearFilter(boolean animate) {
        filterItems.clear();
        filters.removeAllViews();
    }

    public void addFilterItem(CharSequence item, boolean animate) {
        filters.addView(row(item, filterItems.size(), true));
        filterItems.add(item);
    }

    public void setCategoryList(List<CharSequence> items) {
        categoryItems.clear();
        categories.removeAllViews();
        for (CharSequence item : items) {
            categories.addView(row(item, categoryItems.size(), false));
            categoryItems.add(item);
        }
    }

    public List<CharSequence> getFilterItems() {
        return filterItems;
    }

    public void setSelectedItem(CharSequence item) {
        selectedItem = item;
        for (LinearLayout group : new LinearLayout[] {filters, categories}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView row = (TextView) group.getChildAt(i);
                row.setActivated(row.getTag() == item);
            }
        }
    }

    public CharSequence getSelectedItem() {
        return selectedItem;
    }

    private TextView row(final CharSequence item, final int index, final boolean filter) {
        TextView row = new TextView(getContext());
        row.setText(item);
        row.setTag(item);
        row.setPadding(16, 12, 16, 12);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (filter) {
                    listener.onFilterItemClick(index, item, v);
                } else {
                    listener.onCategoryItemClick(index, item, v);
                }
            }
        });
        return row;
    }
}
