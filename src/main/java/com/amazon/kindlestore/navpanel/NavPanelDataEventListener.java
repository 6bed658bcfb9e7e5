package com.amazon.kindlestore.navpanel;

/**
 * May receive null when every data source failed.
 */
public interface NavPanelDataEventListener {

    /**Method triggered when nav panel data has been loaded or loading has failed
     */
    public void onNavPanelDataEvent(NavPanelResponse navPanelDataEvent);
}
