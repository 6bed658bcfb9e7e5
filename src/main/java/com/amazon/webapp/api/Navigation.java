/*
 * Gives the web page three navigation actions: launching an activity described by an intent URI,
 * opening a URL in whichever app views it, and sending the application's task to the background.
 * Each action starts a metric timer on entry and stops it on exit. Failures are logged or passed
 * to the exception handler so nothing propagates back into JavaScript. The exception handler is
 * created in setActivity, which therefore must run before the page calls any method here.
 */
package com.amazon.webapp.api;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation Component, JavaScript access to functions for navigating within the application and
 * out to external applications.
 *
 */
public class Navigation extends BaseWebAppComponent {
    private static final String LOG_TAG = "SWAT-Navigation";
    private static final String JS_INTERFACE_NAME = "NAVIGATION";
    private final List<String> JS_METHODS = new ArrayList<String>();
    private KindleStoreExceptionHandler exceptionHandler;
    /**
     * Metrics singleton looked up once when the component is built and reused by every call.
     */
    private final WebAppMetrics webAppMetrics = WebAppMetrics.getInstance();


    public Navigation(int requestCode) {
        this.JS_METHODS.add("goToIntent");
        this.JS_METHODS.add("openInExternalBrowser");
        this.JS_METHODS.add("close");
    }

    @Override
    public void setActivity(BaseWebAppActivity activity) {
        super.setActivity(activity);
        exceptionHandler = new KindleStoreExceptionHandler(activity,LOG_TAG);
    }
    
    @Override
    public void handleResult(int requestCode, Intent data) {
        return;
    }

    @Override
    public String getJavascriptInterfaceName() {
        return "nativehost_" + JS_INTERFACE_NAME;
    }

    @Override
    public List<String> getJavascriptInterfaceMethods() {
        return JS_METHODS;
    }

    /**
    * This interface method will go to an intent on the local device.  If given a symbolic
    * reference, the targeted application's Activity manifest entry must contain the JS exposed
    * Intent as an entry in an IntentFilter.  An example is included below (where activity name is
    * 'com.amazon.bravo.framework.HandleKindleBookshelfIntent')
    *      <activity android:name="com.amazon.bravo.framework.HandleKindleBookshelfIntent">
    *           <intent-filter>
    *               <action android:name="android.intent.action.HOME"></action>
    *               <category android:name="android.intent.category.DEFAULT"></category>
    *           </intent-filter>
    *      </activity>
    *
    *
    *  Alternatively, an explicit intent scheme can be used.  In this case the package must exist
    *  as a menifest entry, but the targeted Activity does not
    *
    *
    * @param params JSON of the form
    *                  {"intent": "node.id"}
    */
    @JavascriptInterface
    public void goToIntent(String params) {
        MetricEvent timerEvent = webAppMetrics.startTimer(LOG_TAG, "goToIntent");

        SWATLog.d(LOG_TAG, "going to intent:" + params);
        try {
            //JSON Params are: {"intent":"node.id"}
            final JSONObject jsonObj = new JSONObject(params);
            // getString throws JSONException when "intent" is absent; parseUri with
            // URI_INTENT_SCHEME accepts intent: URIs that may carry an action, component, flags
            // and extras.
            final Intent intent=(Intent.parseUri(jsonObj.getString("intent"), Intent.URI_INTENT_SCHEME));
            // Clears the four URI grant flags whatever the URI string set, so the launched
            // activity gets no URI access granted through this application.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The page reaches no activity of this application that is not exported, neither by
            // component nor through a selector.
            intent.setSelector(null);
            // Returns the activity that would handle the intent, or null when none does; e.g. an
            // explicit component in this package declared exported=false makes the check below
            // throw.
            final ActivityInfo target = intent.resolveActivityInfo(activity.getPackageManager(), 0);
            // Only this application's own package is checked; activities in other packages are
            // left to the platform's export rules in startActivity.
            if (target != null && !target.exported && activity.getPackageName().equals(target.packageName)) {
                throw new SecurityException("Activity is not exported: " + target.name);
            }
            //Launch the intent in the application's stack
            activity.startActivity(intent);            
        } catch (JSONException e) {
                 exceptionHandler.handleCheckedException(e, "Unable to launch activity params=>" + params);
        } catch (URISyntaxException e) {
                 exceptionHandler.handleCheckedException(e, "Unable to launch activity params=>" + params);
        } catch (final RuntimeException e) {
            // Absorb any rogue exceptions at this JavaScript entry point
            SWATLog.e(LOG_TAG, "Unable to launch activity params=>" + params, e);
        } finally {
            // In finally, so the timer is stopped on every path, including the absorbed
            // exceptions.
            webAppMetrics.stopTimer(timerEvent, "goToIntent");
        }

        return;
    }

    @JavascriptInterface
    public void openInExternalBrowser(String params) {
        MetricEvent timerEvent = webAppMetrics.startTimer(LOG_TAG, "openInExternalBrowser");
        SWATLog.d(LOG_TAG, "Opening in external browser: " + params);
        try {
            final JSONObject jsonObj = new JSONObject(params);
            // Throws JSONException when "url" is absent; the string is otherwise handed to
            // Uri.parse as given.
            String url = jsonObj.getString("url");

            // When no installed app handles the URL's scheme, startActivity throws
            // ActivityNotFoundException, caught below.
            Intent openExternal = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the viewer in its own task rather than on top of this activity's stack.
            openExternal.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(openExternal);
        } catch (JSONException e) {
            exceptionHandler.handleCheckedException(e, "Unable to parse params=>" + params);
        } catch (final RuntimeException e) {
            // Absorb any rogue exceptions at this JavaScript entry point
            SWATLog.e(LOG_TAG, "Unable to open in external browser params=>" + params, e);
        } finally {
            webAppMetrics.stopTimer(timerEvent, "openInExternalBrowser");
        }
        return;
    }

    @JavascriptInterface
    public void close(String params) {
        MetricEvent timerEvent = webAppMetrics.startTimer(LOG_TAG, "close");
        // params is ignored and nothing is returned to the page; true moves the task back even
        // when this activity is not its root.
        activity.moveTaskToBack(true);
        webAppMetrics.stopTimer(timerEvent, "close");
    }
}
