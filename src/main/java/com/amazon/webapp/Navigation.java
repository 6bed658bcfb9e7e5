/*
 * Exposes three page-callable actions under the name nativehost_NAVIGATION: launching an intent
 * written as a URI, opening a URL in an external viewer, and moving the task to the back. The
 * constructor fills the method list that getJavascriptInterfaceMethods hands out. setActivity must
 * run before any action, because it sets the activity and builds the exception handler that the
 * actions use. Each action reads a JSON string argument, times itself through the shared metrics
 * instance, and sends failures to the exception handler instead of throwing them.
 */
package com.amazon.webapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.amazon.dcp.metrics.MetricsTimer;
import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAppclient interface component responsible for navigating between activites
 *
 *
 */
public class Navigation extends BaseWebAppComponent
{
    private static final String LOG_TAG = "SWAT-Navigation";
    private static final String JS_INTERFACE_NAME = "NAVIGATION";

    /**
     * Names returned by getJavascriptInterfaceMethods; each must match a public method here that
     * takes one String. The same list object is returned, so a caller that changes it changes it
     * here too.
     */
    private final List<String> JS_METHODS = new ArrayList<String>();

    private KindleStoreExceptionHandler exceptionHandler;

    private final WebAppMetrics webAppMetrics = WebAppMetrics.getInstance();

    /**
     * requestCode is ignored; the constructor only registers the three action names.
     */
    @SuppressWarnings("unused")
    public Navigation(final int requestCode)
    {
        // TODO: if further use of requestCode is not needed, remove this argument
        JS_METHODS.add("goToIntent");
        JS_METHODS.add("openInExternalBrowser");
        JS_METHODS.add("close");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActivity(final BaseWebAppActivity activity)
    {
        super.setActivity(activity);
        // Built here rather than in the constructor because it needs the activity; an action
        // called before setActivity would find the handler null.
        this.exceptionHandler = new KindleStoreExceptionHandler(activity, LOG_TAG);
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
        // Yields "nativehost_NAVIGATION".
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
     * Open another activity
     */
    public void goToIntent(final String params)
    {
        final MetricsTimer functionTimer = webAppMetrics.startTimer(LOG_TAG, "goToIntent");

        SWATLog.d(LOG_TAG, "going to intent:" + params);

        try
        {
            // pull the java URI out of the json and parse it back to an intent
            final Intent launchIntent = Intent.parseUri(new JSONObject(params).getString("intent"),
                    Intent.URI_INTENT_SCHEME);
            // launching does not hand this application's content URI permissions to the target
            launchIntent.setFlags(launchIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // the page reaches no activity of this application that is not exported, neither by
            // component nor through a selector
            launchIntent.setSelector(null);
            // Resolves the activity the intent would start now that the selector is cleared. If it
            // is null, nothing matches, startActivity below throws, and the catch reports it.
            final ActivityInfo target = launchIntent.resolveActivityInfo(activity.getPackageManager(), 0);
            // Rejects only unexported activities of this same package; activities of other
            // packages go straight to startActivity.
            if (target != null && !target.exported && activity.getPackageName().equals(target.packageName)) {
                throw new SecurityException("Activity is not exported: " + target.name);
            }
            activity.startActivity(launchIntent);
        } catch (final Exception e) {
            // Catches every exception, including the SecurityException above, malformed JSON, a
            // bad intent URI and a missing activity, so these failures are reported here rather
            // than thrown.
            this.exceptionHandler.handleCheckedException(e,"Unable to launch activity params=>"
                                                               + params);
        }finally{
            // Stops the timer on every path, success or failure.
            functionTimer.stop();
        }
    }

    /**
     * Open the url in the mobile browser
     * @param params - JSON holding the url to open
     */
    public void openInExternalBrowser(final String params)
    {
        final MetricsTimer functionTimer = webAppMetrics.startTimer(LOG_TAG,
                "openInExternalBrowser");

        SWATLog.d(LOG_TAG, "Opening in external browser: " + params);

        try
        {
            // Expects params such as {"url": ...}; a missing url key throws JSONException, which
            // is handled below.
            final String url = new JSONObject(params).getString("url");
            final Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(browserIntent);
        } catch (final JSONException ex) {
            // Only parse failures and a missing handling activity are caught; any other exception
            // leaves the method after the finally block stops the timer.
            exceptionHandler.handleCheckedException(ex,"Unable to parse params=>" + params);
        } catch (final ActivityNotFoundException ex) {
            exceptionHandler.handleCheckedException(ex,"No activity to open url params=>" + params);
        }finally{
            functionTimer.stop();
        }
    }

    /**
     * Send the application to the background
     */
    @SuppressWarnings("unused")
    public void close(final String params)
    {
        final MetricsTimer functionTimer = webAppMetrics.startTimer(LOG_TAG, "close");

        // true moves the task back even when this activity is not its root; params is unused.
        this.activity.moveTaskToBack(true);

        functionTimer.stop();
    }
}
