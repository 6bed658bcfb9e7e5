package com.amazon.webapp.softkeys;

import android.app.Activity;
import android.content.Intent;

import com.amazon.android.softkey.SoftkeyListener;
import com.amazon.kindlestore.prefs.KindleStoreDebugMenu;
import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.jscommunication.NativeHost;

/**
 * Class that listens for soft key clicks and sends the correct softkey event
 *
 */
public class WebAppSoftkeyListener implements SoftkeyListener {
    private static final String LOG_TAG = "SWAT-WASoftkey";

    private final NativeHost hostInterface;
    private final Activity activity;

    /**
     * Constructor
     * @param hostInterface - the host interface you want to send soft key events to
     * @param activity the activity used to start the debug menu.
     */
    public WebAppSoftkeyListener(NativeHost hostInterface, Activity activity) {
        // activity may be null; onSoftkeyClicked then consumes every click as handled without
        // forwarding anything to the host.
        this.hostInterface = hostInterface;
        this.activity = activity;
    }

    /**
     * Triggers a particular softkey event
     */
    public boolean onSoftkeyClicked(int softkeyId) {

        // handle the case where we have removed the activity we need in softkeyevent.
        if (activity == null) {
            SWATLog.w(LOG_TAG, "Received a softkey click before activity has loaded, ignoring click");
        } else {

            // Only ids mapped to a jsEvent reach the JS side. The debug menu case opens its
            // activity directly and leaves jsEvent null, so it returns false.
            String jsEvent = null;
            SWATLog.d(LOG_TAG, "soft key tapped: " + softkeyId);
            switch(softkeyId) {
            case 1008:
                jsEvent = "onMenuClicked";
                break;
            case 1016:
                jsEvent = "onSearchClicked";
                break;
            case SoftkeyBarHelper.DEBUG_MENU_INDEX:
                if(BuildConfig.DEBUG) {
                    // Start the debug menu activity
                    Intent intent = new Intent();
                    intent.setClass(this.activity.getApplicationContext(), KindleStoreDebugMenu.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(intent);
                    break;
                }
                // in release builds the debug softkey is not recognized
            default:
                SWATLog.w(LOG_TAG, "Did not recognize the sofkeyId=>" + softkeyId + " ignoring");
            }

            // Returns true only when an event was forwarded to the host; unrecognized ids and the
            // debug menu case report the click as not handled.
            if (jsEvent != null) {
                SWATLog.d(LOG_TAG, "About to trigger the following softkeyEvent=>" + jsEvent);
                hostInterface.triggerNativeEvent(jsEvent);
                // handled
                return true;
            } else {
                // not handled
                return false;
            }
        }
        // no activity yet, the click is consumed
        return true;
    }
}
