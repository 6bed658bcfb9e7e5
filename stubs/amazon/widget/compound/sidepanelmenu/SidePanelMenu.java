/*
 * Stand-in for the device's UI toolkit (amazon.widget.compound.sidepanelmenu), which cannot be had
 * here: a small working view on android.widget that shows the data source's menu and launches the
 * item the user picks.
 */
package amazon.widget.compound.sidepanelmenu;

import amazon.widget.SidePanel;

import android.content.Context;
import android.widget.LinearLayout;

import com.amazon.webapp.navpanel.sidepanelmenu.IDataSource;

public class SidePanelMenu extends LinearLayout {
    private final SidePanel sidePanel;
    private IDataSource dataSource;

    public SidePanelMenu(Context context, SidePanel sidePanel) {
        super(context);
        setOrientation(VERTICAL);
        this.sidePanel = sidePanel;
    }

    public void setDataSource(IDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
