package com.amazon.webapp.compatibility.cms;

import android.content.Context;

import com.amazon.webapp.cms.BaseCMSLifecycleManager;
import com.amazon.webapp.utils.exception.InstanceCreationException;

/**
 * This static class returns an instance of customer specific implementation
 * of the CMSLifecycleManager. If no customer specific implementation is found
 * on the classpath then an instance of the default implementation is returned.
 */
public class CMSLifecycleManagers {
    
    private static final String CUSTOM_CMS_LIFECYCLE_MANAGER = "com.amazon.webapp.cms.CustomCMSLifecycleManager";
    
    private static CMSLifecycleManager instance;
    
    public static CMSLifecycleManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        
        Class<?> cmsLifecycleWrapperClass;
        
        try {
            // Looked up by name so the custom class may be absent from the classpath.
            cmsLifecycleWrapperClass = Class.forName(CUSTOM_CMS_LIFECYCLE_MANAGER);
        } catch (ClassNotFoundException e) {
            // This default is not stored in instance, so each call repeats the lookup and builds a
            // new one.
            return new BaseCMSLifecycleManager(context);
        }
        
        try {
            // The custom class needs a public constructor taking a Context; any failure to create
            // it is rethrown wrapped.
            instance = (CMSLifecycleManager) cmsLifecycleWrapperClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new InstanceCreationException(CUSTOM_CMS_LIFECYCLE_MANAGER, e);
        }
        
        return instance;
    }
    

}
