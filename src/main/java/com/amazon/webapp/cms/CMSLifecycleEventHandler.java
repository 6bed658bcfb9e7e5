/*
 * Routes a CMSLifecycleEvent to the matching CMSLifecycleManager callback, but only when the store
 * permission is enabled and the device is reported as registered within a five-second wait. When
 * permission is off, the event is dropped without logging. When the device is unregistered, it is
 * dropped with an info log. A locale update also calls ProcessLifecycleUtil.addDependent before
 * the manager is notified.
 */
package com.amazon.webapp.cms;

import android.content.Context;
import android.text.format.DateUtils;

import com.amazon.kindlestore.permissions.KindleStoreDeviceControlsHandler;
import com.amazon.swat.ProcessLifecycleUtil;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManager;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManagers;

/**
 * Handle the various supported Lifecycle events from the System intent broadcaster
 */
public class CMSLifecycleEventHandler {

    private static final String LOG_TAG = "CMS-LifEventHandler";
    private final Context context;

    public CMSLifecycleEventHandler(Context context) {
        this.context = context;
    }

    public void handle(final CMSLifecycleEvent event) {
        // A new permissions handler is built on every call, and the permission check runs first so
        // the registration wait is skipped when the store is disabled.
        final KindleStoreDeviceControlsHandler storePermissionsDAO=new KindleStoreDeviceControlsHandler(this.context);
        if(storePermissionsDAO.isStorePermissionEnabled()){
            // The wait is capped at 5 * 1000 = 5000 ms, and the cast requires the application
            // context to be a SWATApplication.
            final boolean isRegistered = AuthTokenUtils.isDeviceRegisteredWithTimeouts((SWATApplication) this.context.getApplicationContext(), 5 * DateUtils.SECOND_IN_MILLIS);
            final CMSLifecycleManager cmsLifecycleManager = CMSLifecycleManagers.getInstance(this.context);
            if(isRegistered){
                switch(event){
                    case FTUE_FREE_FOR_ALL:
                        cmsLifecycleManager.onFTUEFreeForAll();
                        break;
                    case DO_FTUE:
                        cmsLifecycleManager.onFTUEStores();
                        break;
                    case COR_PFM_UPDATE:
                        cmsLifecycleManager.onPfmUpdate();
                        break;
                    case LOCALE_UPDATE:
                        ProcessLifecycleUtil.addDependent();
                        cmsLifecycleManager.onLocaleUpdate();
                        break;
                    default:
                        if (event != null) {
                            SWATLog.e(LOG_TAG, "Not handling the event: " + event.toString());
                        } else {
                            SWATLog.e(LOG_TAG, "Received an unknown event");
                        }
                }
            }else{
                SWATLog.i(LOG_TAG,"Ignoring for CMS event => "+ event+ " because device not registered");
            }
        }
    }
}
