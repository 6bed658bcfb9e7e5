package com.amazon.webapp.softkeys;

import android.app.Activity;

import com.amazon.android.compatibility.AmazonSystemServices;
import com.amazon.android.softkey.SoftkeyBar;
import com.amazon.android.softkey.SoftkeyBarManager;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.utils.exception.MissingSoftkeyBarException;

/**
 * Manages the setting up of the softkey bar in WebApp instances.
 */
public class SoftkeyBarHelper {

    /**
     * Used both as the position passed to addSoftkey and as the id WebAppSoftkeyListener switches
     * on, so changing it changes both sides.
     */
    public static final int DEBUG_MENU_INDEX = 2;
    private Activity activity;
    private NativeHost nativeHost;
    
    public SoftkeyBarHelper(Activity activity, NativeHost nativeHost) {
        this.activity = activity;
        this.nativeHost = nativeHost;
    }
    
    /**
     * Sets up the softkey bar with our desired softkeys, listeners, etc.
     */
    public void setupSoftkeyBar() {
        // Set up the listener for softkey bar clicks
        SoftkeyBar skb = getSoftkeyBar();
        // getSoftkeyBar throws MissingSoftkeyBarException when there is no softkey bar manager, so
        // on such devices setup stops here before any softkey changes.
        skb.setSoftkeyListener(new WebAppSoftkeyListener(nativeHost, activity));
        
        // Remove the search softkey (id 1016) if the bar already has one.
        removeSoftkey(1016);
        
        // Add the debug menu softkey
        if(BuildConfig.DEBUG) {
            skb.addSoftkey(DEBUG_MENU_INDEX, android.R.drawable.ic_menu_preferences);
        }
    }

    /** Retrieve the softkey bar instance. 
     * 
     * @return the softkey bar instance for the activity.
     * @throws MissingSoftkeyBarException if no softkeybar can be found.
     */
    private SoftkeyBar getSoftkeyBar() {
        SoftkeyBarManager softkeyBarManager =
                AmazonSystemServices.getSoftkeyBarManager(activity);

        // if null, softkey bar is not supported and therefore reflects a unique edge case.
        if (softkeyBarManager == null) {
            throw new MissingSoftkeyBarException();
        }

        return softkeyBarManager.getSoftkeyBar();
    }

    /**
     * Protected helper call to handle the case of removing an existing softkey.
     * @param softkey the id of the softkey to remove
     */
    protected void removeSoftkey(int softkey) {
        // Remove the softkey if it exists
        SoftkeyBar skb = getSoftkeyBar();
        int index = skb.getSoftkeyIndex(softkey);
        // An index below 0 means the id is not on the bar; nothing is removed, so calling this
        // again for the same id does nothing.
        if (index > -1) {
            skb.removeSoftkey(index);
        }
    }
}
