package com.amazon.webapp.compatibility.cms;

import android.net.Uri;

/**
 * This interface dictates all lifecycle hooks used by the CMS.
 */
public interface CMSLifecycleManager {
    
    /**
     * Call this method in SWATApplication.onCreate()
     */
    void onSWATApplicationCreate();
    
    /**
     * Call this method in your main Activity (The Activity that contains your LauncherIntent) onCreate() hook.
     */
    void onMainActivityCreate();

    /**
     * Call this when the store has finished loading
     */
    void onStoreFinishedLoading();
    
    /**
     * Call this when the pfm cookie is updated
     */
    void onPfmUpdate();

    /**
     * Call this when the Locale is updated
     */
    void onLocaleUpdate();

    /**
     * Call this on background prefetch
     */
     void onBackgroundPrefetch();

     /**
      * Call this when the CMS requests a sync
      */
     void onCMSSyncRequest(Uri uri);
     
     /**
      * Call this in the OnBoarding Activity 
      */
     void onFTUE();
     
     /**
      * Call this in the OnBoarding Store Activity 
      */
     void onFTUEStores();
     
     /**
      * Call this on the OnBoarding Free For All Category page 
      */
     void onFTUEFreeForAll();

     /**
      * Call this when a refresh is triggered
      */
     void onRefreshTrigger();
}
