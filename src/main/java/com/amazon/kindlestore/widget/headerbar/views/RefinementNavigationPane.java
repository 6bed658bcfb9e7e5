/*
 * Base pane that shows refinement items as checkable menu entries and forwards taps to a
 * RefinementChangeListener. setRefinementItems posts a task to the action bar that empties the
 * shared menu, attaches it and calls the setAdapterListener hook on first use, then adds one entry
 * per refinement through the overridable addMenuItem. Subclasses reach the same menu instance
 * through the protected field.
 */
package com.amazon.kindlestore.widget.headerbar.views;

import amazon.widget.HeaderActionBar;
import amazon.widget.NavigationPane;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuItem;

import android.content.Context;
import android.view.View;

import com.amazon.kindlestore.widget.headerbar.RefinementChangeListener;
import com.amazon.kindlestore.widget.headerbar.model.RefinementItem;

import java.util.List;

public abstract class RefinementNavigationPane extends NavigationPane implements NavigationPane.OnNavigationMenuItemClickListener
{
	private RefinementChangeListener changeListener;
	protected NavigationPaneMenu menu = new NavigationPaneMenu();
	/**
	 * Both flags are read and set only inside the posted task, so the menu and the adapter hook
	 * are installed once, on the first population.
	 */
	private boolean hasSetMenu     = false;
	private boolean hasSetAdapter  = false;
	
	public RefinementNavigationPane(Context context)
	{
		super(context, new HeaderActionBar.RefineMenuNavigationPaneConfiguration());
		setClickListener();
	}

	public RefinementNavigationPane(Context context, HeaderActionBar.RefineMenuNavigationPaneConfiguration config)
	{
		super(context, config);
		setClickListener();
	}

	protected void setClickListener()
	{
		setOnNavigationMenuItemClickListener(this);
	}

	@Override
	public boolean onNavigationMenuItemClick(NavigationPaneMenuItem item, View view)
	{
		// Unchecks the previous selection before the listener hears of the new one; the clicked
		// item itself is not checked here.
		NavigationPaneMenuItem selectedMenuItem = getSelectedItem();
		if (selectedMenuItem != null)
		{
			selectedMenuItem.setChecked(false);
		}

		if (null != changeListener)
		{
			CharSequence title = item.getTitle();
			if (null != title && (title instanceof CharSequenceListItem))
			{
				changeListener.onChange((CharSequenceListItem)title);
			}
		}
		return false;
	}

	/**
	 * items is read when the task runs, not when this method is called.
	 */
	public void setRefinementItems(HeaderActionBar actionBar, final List<RefinementItem> items)
	{
		/*
		  the menu is populated on the action bar's UI thread.
		 */
 		actionBar.post(new Runnable()
		{
			public void run()
			{
				/*
				  clear any items from a previous call
				 */
				if (menu.size() > 0)
				{
					menu.clear();
				}
				if (!hasSetMenu)
				{
					hasSetMenu = true;
					setMenu(menu);
				}
				if (!hasSetAdapter)
				{
					hasSetAdapter = true;
					setAdapterListener();
				}
				for (RefinementItem i : items)
				{
					CharSequenceListItem listItem = new CharSequenceListItem(i.getId(), i.getName());
					NavigationPaneMenuItem menuItem = addMenuItem(listItem);
					// Every entry is checkable; only those whose refinement is marked selected
					// start checked and become the pane's selected item.
					menuItem.setCheckable(true);

					/*
					 * Mark the selected item as checked and selected.
					 */
					if (i.isSelected())
					{
						menuItem.setChecked(true);
						setSelectedItem(menuItem);
					}
				}
			}
		});
	}
	
	public void setChangeListener(RefinementChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}

	protected NavigationPaneMenuItem addMenuItem(CharSequenceListItem listItem)
    {
		return menu.addItem(listItem, NavigationPaneMenu.MenuItemType.NORMAL);
    }

	/**
	 * Runs once per pane, after the menu is attached and before the first items are added.
	 */
	protected void setAdapterListener() {/*sub-classes that use custom adapter override this*/}

}
