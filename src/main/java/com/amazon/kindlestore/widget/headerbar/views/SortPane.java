/*
 * A sort pane that uses the base navigation pane unchanged, with its default configuration.
 */
package com.amazon.kindlestore.widget.headerbar.views;

import android.content.Context;

public class SortPane extends RefinementNavigationPane
{
	public SortPane(Context context)
	{
		super(context);
	}

}
