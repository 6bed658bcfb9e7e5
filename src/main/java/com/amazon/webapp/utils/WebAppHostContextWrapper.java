package com.amazon.webapp.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * Wraps the original application context inside a context wrapper.
 * While an activity context is set, system services, resources and the theme are taken from it;
 * otherwise they come from the wrapped application context.
 */

public class WebAppHostContextWrapper extends ContextWrapper {

    //The context of the host activity that is hosting the webapp, if set.
    private Context mContext;

    /**
     * Constructor which passes in the application context to the parent class and serves as the base context for the instance.
     * @param context the application context
     */
    public WebAppHostContextWrapper(Context context) {
        // The given context is the base for every call not overridden here.
        super(context);
    }

    /**
     * Sets a new instance of the activity context that this wrapper can forward calls to.
     * @param context activity context in which the webapp is running in.
     */
    public void setActivityContext(Context context) {
        // Until cleanUpActivityContext is called, the wrapper holds this activity and routes
        // service, resource and theme lookups to it. Clear it when the activity goes away.
        mContext = context;
    }

    /**
     * Sets the activity context that was set earlier to null.
     */
    public void cleanUpActivityContext() {
        // After this, lookups fall back to the base context.
        mContext = null;
    }

    /**
     * Overidden method which verifies the presence of the activity context that can be used to forward the request to.
     * @param name name of the system service
     * @return the service from the activity context if set, otherwise from the base context
     */
    @Override
    public Object getSystemService(String name) {
        // Only these three lookups follow the activity; every other Context call still goes to the
        // wrapped application context.
        return mContext != null ? mContext.getSystemService(name) : super.getSystemService(name);
    }

    /**
     * Overidden method which verifies the presence of the activity context that can be used to forward the request to.
     * @return the resources of the activity context if set, otherwise of the base context
     */
    @Override
    public Resources getResources() {
        return mContext != null ? mContext.getResources() : super.getResources();
    }


    /**
     * Overidden method which verifies the presence of the activity context that can be used to forward the request to.
     * @return the theme of the activity context if set, otherwise of the base context
     */
    @Override
    public Resources.Theme getTheme() {
        return mContext != null ? mContext.getTheme() : super.getTheme();
    }
}
