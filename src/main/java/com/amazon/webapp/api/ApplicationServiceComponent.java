/*
 * Exposes one JavaScript-callable method that turns an intent URI sent by the web page into a
 * service start, then records how it went as metrics. The public constructor fills the method list
 * the host reads through getJavascriptInterfaceMethods. setActivity must run before the page calls
 * startApplicationService, because the exception handler and the activity used there are set at
 * that point. Metric writes are handed to the shared application thread pool, so the JavaScript
 * call never waits on them.
 */
package com.amazon.webapp.api;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amazon.kindlestore.utils.exception.KindleStoreExceptionHandler;
import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

public class ApplicationServiceComponent extends BaseWebAppComponent {
    private static final String LOG_TAG = "SWAT-AppServiceComp";
    private static final String JS_INTERFACE_NAME = "APPLICATION_SERVICE";
    /**
     * Names returned to the host as this interface's callable methods; filled once in the public
     * constructor and never changed afterwards.
     */
    private final List<String> JS_METHODS = new ArrayList<String>();
    private KindleStoreExceptionHandler exceptionHandler;
    private static final String METRIC_MSG_SEND_SUCCESS = "ApplicationStartSuccess"; 
    private static final String METRIC_MSG_SEND_FAIL = "ApplicationStartFail";
    /**
     * Selects which WebAppMetrics call recordMetric makes: TIMER records the value, while the two
     * counters ignore it and only differ in log level.
     */
    private enum MetricType { TIMER, SUCCESS_COUNTER, ERROR_COUNTER };

    private ApplicationServiceComponent() {
    }

    /**
     * The id argument is not stored; construction only registers the single exposed method name.
     */
    public ApplicationServiceComponent(int id) {
        this.JS_METHODS.add("startApplicationService");
    }

    @Override
    public void setActivity(@Nonnull BaseWebAppActivity activity) {
        super.setActivity(activity);
        // Stays null until this runs; startApplicationService's URISyntaxException branch depends
        // on it.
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

    @Nonnull
    private static Future<?> recordMetricAsync(@Nonnull final String metricName, final long value, final MetricType metricType) {
      return SWATApplication.getThreadPool().submit(new Runnable() {
         @Override
         public void run() {
            recordMetric(metricName, value, metricType);
         }
      });
    }

    /**
     * Returns true when the metrics call completes and false when anything was caught and logged;
     * it never throws, so a bad metric cannot break the pool task or the caller.
     */
    private static boolean recordMetric(@Nonnull String metricName, long value, MetricType metricType) {
       boolean metricWasRecordedSuccessfully;

       try {
          switch (metricType) {
             case TIMER:
                WebAppMetrics.getInstance().recordTimer(LOG_TAG, metricName, value);
                break;
             case SUCCESS_COUNTER:
                WebAppMetrics.getInstance().incrementMetricCounter(Log.INFO, LOG_TAG, metricName);
                break;
             case ERROR_COUNTER:
                WebAppMetrics.getInstance().incrementMetricCounter(Log.ERROR, LOG_TAG, metricName);
                break;
             default:
                throw new Exception("Invalid metricType");
          }
          metricWasRecordedSuccessfully = true;
       } catch (Exception e) {
          SWATLog.w(LOG_TAG, "Caught exception attempting to recordTime for metric " + metricName + " with value : " + value + " with metricType : " + metricType + " Error msg : " + e.getMessage());
          metricWasRecordedSuccessfully = false;
       }

       return metricWasRecordedSuccessfully;
    }

    /**
    * This interface method will start any configured service. The params is a JSON-encoded char
    * array with the following format
    *      {intent:string}
    *
    *  Where the intent is a complete uri to the local service to invoke
    */
    @JavascriptInterface
    public void startApplicationService(@Nonnull String params) {
        // Taken before parsing, so the TIMER metric in finally covers parsing, resolution and the
        // start attempt.
        long startTimeMillis = System.currentTimeMillis();
        // Names the metric under which the elapsed time is recorded in finally; each success or
        // failure path sets it.
        String recordStatus = null;
        SWATLog.d(LOG_TAG, "Calling Intent Service:" + params);
        try {
            //JSON Params are: {"intent":"node.id"}
            HashMap<String, String> intentParams = tryFromJson(params, HashMap.class, LOG_TAG);
            // A blank or whitespace-only intent counts as missing, e.g. {"intent":"  "} takes the
            // else branch.
            if (intentParams != null
                    && intentParams.get("intent") != null
                    && !intentParams.get("intent").trim().equals("")) {
                final Intent intent=Intent.parseUri(intentParams.get("intent"), Intent.URI_INTENT_SCHEME);
                // Clears the four URI grant flags, whatever the URI string set, so the started
                // service receives no URI access granted through this application.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The page reaches no service of this application that is not exported, neither by
                // component nor through a selector.
                intent.setSelector(null);
                // Flags 0 asks only which service would run; null means nothing matched, and
                // startService below then returns null.
                final ResolveInfo target = activity.getPackageManager().resolveService(intent, 0);
                // Throws only for a non-exported service in this application's own package;
                // targets in other packages are left to the platform's own export check in
                // startService.
                if (target != null && !target.serviceInfo.exported
                        && activity.getPackageName().equals(target.serviceInfo.packageName)) {
                    throw new SecurityException("Service is not exported: " + target.serviceInfo.name);
                }
                //Start the service described by the intent
                ComponentName cName= activity.startService(intent);
                // A null ComponentName means no service was started, counted with the error
                // counter.
                if (cName==null){
                    recordStatus = METRIC_MSG_SEND_FAIL;
                    recordMetricAsync(recordStatus, 0L, MetricType.ERROR_COUNTER);
                    SWATLog.e(LOG_TAG, "No service found for intent: " + intent);
                } else {
                    recordStatus = METRIC_MSG_SEND_SUCCESS;
                    recordMetricAsync(recordStatus, 0L, MetricType.SUCCESS_COUNTER);
                }
            } else {
                // No counter is recorded on this path; the failure shows up only in the timer
                // metric under the fail name.
                recordStatus = METRIC_MSG_SEND_FAIL;
                SWATLog.e(LOG_TAG, "No Intent found in input params: " + params);
            }
        } catch (URISyntaxException e) {
            recordStatus = METRIC_MSG_SEND_FAIL;
            exceptionHandler.handleCheckedException(e, "Unable to call service, params=>" + params);
        } catch (final RuntimeException e) {
            // The SecurityException thrown above for a non-exported target lands here, so it is
            // logged and timed as a failure instead of reaching JavaScript.
            recordStatus = METRIC_MSG_SEND_FAIL;
            // Absorb any rogue exceptions at this JavaScript entry point
            SWATLog.e(LOG_TAG, "Unable to start service, params=>" + params, e);
        } finally {
           long stopTimeMillis = System.currentTimeMillis();
           // Example: start 1000 ms, stop 1012 ms gives a value of 12 recorded as a timer under
           // ApplicationStartSuccess or ApplicationStartFail.
           recordMetricAsync(recordStatus, stopTimeMillis - startTimeMillis, MetricType.TIMER);
        }
        return;
    }
}
