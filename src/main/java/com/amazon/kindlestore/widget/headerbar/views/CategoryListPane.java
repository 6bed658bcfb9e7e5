/*
 * Shows category refinement nodes in a category list widget and reports the user's picks to a
 * RefinementChangeListener. Parent nodes become filter items and child nodes become the category
 * list, each wrapped in a CharSequenceListItem that carries the node's id and name. Both setters
 * post their work to the action bar, and both click callbacks select the clicked item before
 * notifying the listener.
 */
package com.amazon.kindlestore.widget.headerbar.views;

import amazon.widget.CategoryList;
import amazon.widget.HeaderActionBar;

import android.content.Context;
import android.view.View;

import com.amazon.kindlestore.widget.headerbar.RefinementChangeListener;
import com.amazon.kindlestore.widget.headerbar.model.RefinementItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryListPane extends CategoryList implements CategoryList.OnCategoryListClickListener
{
	private static final String LOG_TAG = "SWAT-CatListPane";

	private RefinementChangeListener changeListener;

	public CategoryListPane(Context context)
	{
		super(context);
		setOnCategoryListClickListener(this);
	}

	public void setChangeListener(RefinementChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}

	public void setParentCategories(HeaderActionBar actionBar, final List<RefinementItem> nodes)
	{
		/*
		  the list is populated on the action bar's UI thread.
		 */
		actionBar.post(new Runnable()
		{
			public void run()
			{
				// Starts from an empty filter list, so each call replaces the previous parents
				// instead of appending to them.
				clearFilter(false);
				for (RefinementItem node : nodes)
				{
					CharSequenceListItem listItem = new CharSequenceListItem(node.getId(), node.getName());
					addFilterItem(listItem, false);
					if (node.isSelected())
					{
						setSelectedItem(listItem);
					}
				}
			}
		});
	}

	public void setChildrenCategories(HeaderActionBar actionBar, final List<RefinementItem> nodes)
	{
		// Unlike the parent setter, this one builds the items on the calling thread and posts only
		// the widget update; if several nodes are selected, the last one becomes selectedItem.
		List<CharSequence> listItems = new ArrayList<CharSequence>();
		CharSequenceListItem selectedItem = null;
		for (RefinementItem node : nodes)
		{
			CharSequenceListItem listItem = new CharSequenceListItem(node.getId(), node.getName());
			listItems.add(listItem);
			if (node.isSelected())
			{
				selectedItem = listItem;
			}
		}
		actionBar.post(new ChildrenCategoryRunnable(selectedItem)
		{
			public void run()
			{
				setCategoryList(listItems);
                // Inside the runnable, getSelectedItem resolves to the item captured by
                // ChildrenCategoryRunnable, not the list's current selection, while
                // setSelectedItem is the outer list's method.
                if (getSelectedItem() != null) {
                    setSelectedItem(getSelectedItem());
                }
			}
		});
	}

	@Override
	public void onFilterItemClick(int idx, CharSequence item, View clickedView)
	{
		setSelectedItem(item);
		// Only items built by this pane carry an id, so any other CharSequence is selected but not
		// reported.
		if (null != changeListener && (item instanceof CharSequenceListItem))
		{
			changeListener.onChange((CharSequenceListItem) item);
		}
	}

	@Override
	public void onCategoryItemClick(int idx, CharSequence item, View clickedView)
	{
		setSelectedItem(item);
		if (null != changeListener && (item instanceof CharSequenceListItem))
		{
			changeListener.onChange((CharSequenceListItem) item);
		}
	}

	/**
	 * Lets the posted task carry the selected item that was computed before posting.
	 */
	private abstract class ChildrenCategoryRunnable implements Runnable
	{

		private final CharSequenceListItem selectedItem;

		public ChildrenCategoryRunnable(CharSequenceListItem selectedListItem)
		{
			this.selectedItem = selectedListItem;
		}

		protected CharSequenceListItem getSelectedItem()
		{
			return this.selectedItem;
		}

		public abstract void run();
	}
}
