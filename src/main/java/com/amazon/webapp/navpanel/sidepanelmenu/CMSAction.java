package com.amazon.webapp.navpanel.sidepanelmenu;

/**
 * Valid actions that can be returned by the CMS.
 */
enum CMSAction
{
    /**
     * The ACTION_UPDATE intent action prefix.
     */
    UPDATE("com.amazon.kindle.cms.CONTENT_UPDATE_ACTION"),

    /**
     * The ACTION_DELETE intent action prefix.
     */
    DELETE("com.amazon.kindle.cms.CONTENT_DELETE_ACTION"),

    /**
     * The ACTION_ADD intent action prefix.
     */
    ADD("com.amazon.kindle.cms.CONTENT_ADD_ACTION"),

    /**
     * The CMS startup intent action
     */
    STARTUP("com.amazon.kindle.cms.STARTUP");

    private String mAction;

    private CMSAction(String action)
    {
        mAction = action;
    }

    String getAction()
    {
        return mAction;
    }

    /**
     * toString returns the raw intent action string, so a constant can be passed directly wherever
     * an action name is expected.
     */
    @Override
    public String toString()
    {
        return mAction;
    }
}
