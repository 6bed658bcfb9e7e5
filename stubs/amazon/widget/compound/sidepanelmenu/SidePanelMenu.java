/*
 * Stand-in for the device's UI toolkit (amazon.widget.compound.sidepanelmenu), which cannot be had
 * here: a small working view on android.widget that shows the data source's menu, its groups in
 * order with their items, and launches the item the user picks.
 */
package amazon.widget.compound.sidepanelmenu;

import amazon.widget.SidePanel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.webapp.navpanel.sidepanelmenu.DataModel;
import com.amazon.webapp.navpanel.sidepanelmenu.IDataSource;
import com.amazon.webapp.navpanel.sidepanelmenu.Node;

public class SidePanelMenu extends LinearLayout {
    private final SidePanel sidePanel;
    private IDataSource dataSource;

    public SidePanelMenu(Context context, SidePanel sidePanel) {
        super(context);
        setOrientation(VERTICAL);
        this.sidePanel = sidePanel;
    }

    public void setDataSource(final IDataSource dataSource) {
        this.dataSource = dataSource;
        dataSource.getDataModel().addChangeListener(new DataModel.ChangeListener() {
            @Override
            public void onDataModelChanged() {
                if (SidePanelMenu.this.dataSource == dataSource) {
                    show();
                }
            }
        });
        show();
    }

    private void show() {
        removeAllViews();
        for (Node group : dataSource.getDataModel().getRootNodes()) {
            TextView title = row(group.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            addView(title);
            for (int i = 0; i < group.getChildrenCount(); i++) {
                final Node item = group.getChild(i);
                TextView row = row(item.getTitle());
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataSource.launch(item.getId());
                        sidePanel.close();
                    }
                });
                addView(row);
            }
        }
    }

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setPadding(16, 12, 16, 12);
        return row;
    }
}
