/*
 * Exposes one page-callable action, dismissKeyboard, under the name nativehost_SYSTEM; it hides
 * the soft keyboard for the activity's web view window.
 */
package com.amazon.webapp;

import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * WebAppclient interface component responsible for misc system functions
 *
 */
public class SystemComponent extends BaseWebAppComponent
{
    private static final String LOG_TAG = "SWAT-System";
    private static final String JS_INTERFACE_NAME = "SYSTEM";

    /**
     * Filled by the constructor and returned as this same object by getJavascriptInterfaceMethods.
     */
    private final List<String> JS_METHODS = new ArrayList<String>();

    @SuppressWarnings("unused")
    public SystemComponent(final int requestCode)
    {
        // TODO: if further use of requestCode is not needed, remove this argument
        JS_METHODS.add("dismissKeyboard");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleResult(final int resultCode, final Intent data){}

    /**
     * @return Gets the javascript interface name
     */
    @Override
    public String getJavascriptInterfaceName()
    {
        return "nativehost_" + JS_INTERFACE_NAME;
    }

    /**
     * @return Gets list of javascript methods available to it
     */
    @Override
    public List<String> getJavascriptInterfaceMethods()
    {
        return JS_METHODS;
    }

    /**
     * Manually close the soft keyboard
     */
    @SuppressWarnings("unused")
    public void dismissKeyboard(final String params)
    {
        SWATLog.d(LOG_TAG, "Dismissing keyboard " + params);

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                android.content.Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that the web view's token identifies; flag 0 puts no
        // conditions on hiding. params is only logged.
        imm.hideSoftInputFromWindow(activity.getActivityWebview().getWindowToken(), 0);
    }
}
