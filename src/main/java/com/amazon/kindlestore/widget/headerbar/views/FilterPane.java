/*
 * A navigation pane for filter refinements that draws a rating bar for items whose id is an
 * integer. addMenuItem gives those items the rating-bar layout, and the adapter listener, which
 * the base class installs once, sets the bar's rating from the same id when a group view is drawn.
 * Ids that do not parse keep the default layout and are logged.
 */
package com.amazon.kindlestore.widget.headerbar.views;

import amazon.widget.HeaderActionBar;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuAdapterListener;
import amazon.widget.NavigationPaneMenuItem;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;

public class FilterPane extends RefinementNavigationPane
{
	private static final String LOG_TAG = "SWAT-FilterPane";

	private static final int STAR_FILTER_ID_MIN = 0;

	public FilterPane(Context context)
	{
		// The configuration registers the rating-bar layout as a group layout resource.
		super(context, createNavPaneConfiguration());
	}

	private static HeaderActionBar.RefineMenuNavigationPaneConfiguration createNavPaneConfiguration()
	{
		HeaderActionBar.RefineMenuNavigationPaneConfiguration config = new HeaderActionBar.RefineMenuNavigationPaneConfiguration();
		config.setGroupLayoutResources(new int[]{ R.layout.swat_ratingbar_i_nav_pane_menu_header });
		return config;
	}

	@Override
	protected void setAdapterListener()
	{
		setNavigationPaneMenuAdapterListener(new NavigationPaneMenuAdapterListener()
		{
			@Override
			public void updateChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView)
			{

			}

			@Override
			public void updateGroupView(int groupIndex, boolean isExpanded, View convertView)
			{
				if (convertView != null)
				{
					RatingBar rbView = findRatingBarView(convertView);
					if (null != rbView)
					{
						NavigationPaneMenuItem navPaneItem = menu.getItem(groupIndex);
						if (null != navPaneItem)
						{
							CharSequence text = navPaneItem.getTitle();
							if (null != text && text instanceof CharSequenceListItem)
							{
								CharSequenceListItem item = (CharSequenceListItem) text;
								String id = item.getId();
								int rating = calculateRating(id);
								// This is the same threshold as in addMenuItem: > -1 and >= 0 both
								// admit 0 and up, so id "4" gives setRating(4) and id "-2" is
								// skipped.
								if (rating > -1)
								{
									rbView.setRating(rating);
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected NavigationPaneMenuItem addMenuItem(CharSequenceListItem listItem)
	{
		NavigationPaneMenuItem navPaneItem = menu.addItem(listItem, NavigationPaneMenu.MenuItemType.NORMAL);
		String id = listItem.getId();
		// Example: id "3" parses to 3 and gets the rating-bar layout; id "new" throws, is logged
		// and yields -1, so that item keeps the normal layout.
		int rating = calculateRating(id);
		if (rating >= 0)
		{
			navPaneItem.setCustomLayoutResourceId(R.layout.swat_ratingbar_i_nav_pane_menu_header);
		}
		return navPaneItem;
	}

	/**
	 * Returns the id as an int, or -1 when it is not an integer; callers treat any negative result
	 * as no rating.
	 */
	private int calculateRating(String id)
	{
		int rating = -1;
		try
		{
			rating = Integer.parseInt(id);
		}
		catch (NumberFormatException e)
		{
			SWATLog.e(LOG_TAG, "Caught NumberFormatException", e);
		}
		return rating;
	}

	private RatingBar findRatingBarView(View convertView)
	{

		// Returns null when the view has no rating-bar id or that id belongs to another widget
		// type, so the caller skips the update.
		View view = convertView.findViewById(R.id.swat_ratingbar_nav_pane_menu_header);
		if (null != view && view instanceof RatingBar)
		{
			view = (RatingBar) view;
		}
		else
		{
			view = null;
		}
		return (RatingBar) view;

	}
}
