/*
 * Tracks a side panel's visibility and relays its open and close events to the web layer through
 * the shared native host. The visible flag becomes true when the panel starts peeking or opening,
 * and false only after it closes. An opened panel also bumps a metric named for the current
 * storefront context, which setContext can swap.
 */
package com.amazon.webapp;

import amazon.widget.SidePanel;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.metrics.WebAppMetrics;

/**
 * Listener for NavPanel open/close events
 *
 */
public class NavPanelListener implements SidePanel.PanelListener {

    private static final String LOG_TAG = "SWAT-NavPanList";
    private final String METRIC_NAV_PANEL_OPEN = "navPanelOpen";
    
    protected boolean visible = false;
    
    private StorefrontContext storeContext;
    
    /**
     * Defaults to the bookstore context when none is given.
     */
    public NavPanelListener() {
        storeContext = StorefrontContext.BOOKSTORE;
    }

    public NavPanelListener(StorefrontContext context) {
        this.storeContext = context;
    }
    
    //Event name constants
    private static final String NAVPANEL_OPENED_EVENT = "navpanel.opened";
    private static final String NAVPANEL_CLOSED_EVENT = "navpanel.closed";

    public void onPeeking(SidePanel sidePanel) {
        visible = true;
    }


    public void onPeeked(SidePanel sidePanel) {
    
    }

    
    public void onOpening(SidePanel sidePanel) {
        visible = true;
    }

    
    public void onOpened(SidePanel sidePanel) {
        NativeHost.getInstance().triggerNativeEvent(NAVPANEL_OPENED_EVENT);

        // The metric name is the base name followed by the context's short name, so each
        // storefront gets its own counter.
        String metricName = METRIC_NAV_PANEL_OPEN + storeContext.getShortName();
        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, metricName);
    }

    public void onClosing(SidePanel sidePanel) {
    
    }

    public void onClosed(SidePanel sidePanel) {
        NativeHost.getInstance().triggerNativeEvent(NAVPANEL_CLOSED_EVENT);
        visible = false;
    }

    public void setContext(StorefrontContext context) {
        this.storeContext = context;
    }

}
