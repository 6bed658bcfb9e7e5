package com.amazon.kindlestore;

import amazon.widget.SidePanel;

import com.amazon.webapp.jscommunication.NativeHost;

/**
 * Forwards only the fully opened and fully closed transitions to the web app as native events. The
 * peek, opening and closing callbacks are left empty, so the web app sees no intermediate states.
 */
public class NavPanelListener implements SidePanel.PanelListener
{
    private static final String LOG_TAG = "SWAT-NavPanList";
    private static final String NAVPANEL_OPENED_EVENT = "navpanel.opened";
    private static final String NAVPANEL_CLOSED_EVENT = "navpanel.closed";

    /**
     * Called when the nav panel starts to open in response to a touch opening gesture.
     */
    @Override
    public void onPeeking(SidePanel sidePanel) {}
    
    /**
     * Called when the nav panel has finished peeking open.
     */
    @Override
    public void onPeeked(SidePanel sidePanel) {}
    
    /**
     * Called right before the nav panel opens.
     */
    @Override
    public void onOpening(SidePanel sidePanel) {}
    
    /**
     * Called after the nav panel has fully opened; notifies the web app.
     */
    @Override
    public void onOpened(SidePanel sidePanel)
    {
        NativeHost.getInstance().triggerNativeEvent(NAVPANEL_OPENED_EVENT);
    }

    /**
     * Called right before the nav panel closes.
     */
    @Override
    public void onClosing(SidePanel sidePanel) {}
    
    /**
     * Called after the nav panel is completely closed; notifies the web app.
     */
    @Override
    public  void onClosed(SidePanel sidePanel)
    {
        NativeHost.getInstance().triggerNativeEvent(NAVPANEL_CLOSED_EVENT);
    }

}
