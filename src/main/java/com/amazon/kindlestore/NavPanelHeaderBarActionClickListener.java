package com.amazon.kindlestore;

import amazon.widget.HeaderActionBar;
import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;

import android.view.MenuItem;

import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;

/**
 * The event handler for the header bar on the nav panel.
 * Opens the left side panel when the navigation button is clicked.
 *
 */
public class NavPanelHeaderBarActionClickListener
implements HeaderActionBar.OnHeaderActionBarClickListener
{
	private final static String LOG_TAG = "SWAT-ActionClick";
	private BaseWebAppActivity ctx;
	
	NavPanelHeaderBarActionClickListener(BaseWebAppActivity ctx)
	{
		this.ctx = ctx;
		
	}

	@Override
	public void onActionClick(MenuItem item) {
		// Action items are ignored; only the navigation button has an effect.
		SWATLog.i(LOG_TAG, "onActionClick received, no action taken.");
	}

	@Override
	public void onNavigationClick(HeaderActionBar.NavigationSetting navigationSetting) {
		SWATLog.i(LOG_TAG, "onNavigationClick received.");
		// Requires the activity layout to contain R.id.sidePanelLayout with a left panel; the
		// result is cast and used directly.
		SidePanelLayout sidePanelLayout = (SidePanelLayout) ctx.findViewById(R.id.sidePanelLayout);
         
       SidePanel navpanel = sidePanelLayout.getLeftPanel();
       navpanel.open();
	}

}
