/*
 * Contract with two operations: setting a title and setting a navigation pane.
 */
package com.amazon.webapp;

import amazon.widget.NavigationPane;

public interface NavPanelTitleController {
	public void setTitle(String title);
	public void setNavigationPane(NavigationPane navigationPane);
}
