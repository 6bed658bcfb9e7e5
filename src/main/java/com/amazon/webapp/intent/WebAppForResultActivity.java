package com.amazon.webapp.intent;

import android.app.Activity;
import android.content.Intent;

import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.BaseWebAppComponent;
import com.amazon.webapp.SWATLog;

/**
 * WebAppForResultActivity is an activity which can be launched with a given Intent using the startActivityForResult()
 * API; if a result exists, it can be handled by the caller, and is serviced via a callback in the
 * parent WebAppComponent which is responsible for launching this activity.
 */
public class WebAppForResultActivity extends Activity {

    private static final String LOG_TAG = "SWAT-ForResultAct";

    /**
     * Name of the com.amazon.webapp.msg intended to be sent to a WebAppForResultActivity.
     */
    private static final String INTENT_ACTION_NAME = "com.amazon.webapp.msg.forResultActivity";

    /**
     * Key used to represent the actual Intent to be launched and serviced via the callbacks
     * of startActivityForResult();
     */
    public static final String INTENT_TO_SEND = "intent";

    /**
     * Key used to represent the requestCode that will be passed down from TOS during activity construction,
     * so that it can be used by the parent WebAppComponent for managing callbacks.
     */
    public static final String REQUEST_CODE = "requestCode";

    /**
     * Re-read from the launching intent on every onStart, with -1 when the extra is absent.
     * onActivityResult and onStop use it to find the target component.
     */
    private int requestCode;
    /**
     * Indicates whether during the view of this activity, we had requested an activity be launched (and have not seen its result return).
     */
    private boolean pendingActivityResult = false;

    /**
     * Create and return a WebAppForResultActivity intent for the given innerIntent & requestCode
     *
     * @param innerIntent intent to be sent to startActivityForResult
     * @param requestCode requestCode to be passed to callback given to startActivityForResult
     * @return intent to launch a WebAppForResultActivity
     */
    public static Intent createIntent(Intent innerIntent, int requestCode) {
        // The action string is what routes to this activity. Both extras must be present, or
        // onStart logs an error and launches nothing.
        Intent intent = new Intent(INTENT_ACTION_NAME);
        intent.putExtra(INTENT_TO_SEND, innerIntent);
        intent.putExtra(REQUEST_CODE, requestCode);
        return intent;
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        SWATLog.d(LOG_TAG, "life:onStart");

        // unpack requestCode and intent to send, then send it off using the intent.
        // Note: if we are newly created, onStart will be invoked immediately after onCreate, so we
        // can go ahead and check our interaction set in onStart versus onCreate 
        Intent incomingIntent = getIntent();
        Intent innerIntent = incomingIntent.getParcelableExtra(INTENT_TO_SEND);
        requestCode = incomingIntent.getIntExtra(REQUEST_CODE, -1);
        // A negative code is rejected. It is either the -1 default for a missing extra, or a code
        // for which startActivityForResult would return no result.
        if (innerIntent != null  && requestCode >= 0) {
            // onStart runs again each time this activity becomes visible. The flag stops the inner
            // intent from being launched a second time while a result is still awaited.
            if (!pendingActivityResult) {
                SWATLog.d(LOG_TAG, "Starting activity: " + innerIntent.toUri(Intent.URI_INTENT_SCHEME) + " requestCode:" + requestCode);
                pendingActivityResult = true;
                this.startActivityForResult(innerIntent, requestCode);
            } else {
                SWATLog.d(LOG_TAG, "Already pending activity result; not launching new intent");
            }
        } else {
            SWATLog.e(LOG_TAG, String.format("Couldn't start activity, either intent (%s) was null, or requestCode (%s) < 0", innerIntent, requestCode));
        }
    }
    
    @Override
    protected void onActivityResult (int reqCode, int resultCode, Intent data) {
        SWATLog.i(LOG_TAG, String.format("onActivityResult; reqCode:%d, resultCode:%d, data:%s", reqCode, resultCode, data));
        // The lookup uses the stored requestCode, not reqCode. If they differ, or no target is
        // registered, the result is logged and dropped.
        BaseWebAppComponent targetTOS = BaseWebAppActivity.getTargetToHandleResult(requestCode);
        if (reqCode != requestCode || targetTOS == null) {
            SWATLog.e(LOG_TAG, String.format("Couldn't handle onActivityResult, either component was null (%s) or reqCode (%s) didn't match", 
                    targetTOS, requestCode));
        } else {
            // Only process a result if we have a pending activity result, and clear that bit.
            // A result arriving without a pending activity result is treated as stale and ignored.
            if (pendingActivityResult) {
                pendingActivityResult = false;
                targetTOS.handleResult(resultCode, data);

                // We hide ourselves after passing off the call.
                moveTaskToBack(true);    
            } else {
                SWATLog.d(LOG_TAG, "Ignoring onActivityResult, appears to be stale");  
            }            
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // The launched activity covering this one stops it too, and its result still comes, so
        // only a stop on the way to finishing cancels. Clearing the flag before notifying means any
        // result that arrives later is ignored as stale in onActivityResult. The target then sees
        // only this cancel.
        if (pendingActivityResult && isFinishing()) {
            // pass up cancellation result when finishing while still waiting on a result.
            pendingActivityResult = false;
            SWATLog.d(LOG_TAG, "onStop while pending activity result, sending cancel result back to TOS.");
            BaseWebAppComponent targetTOS = BaseWebAppActivity.getTargetToHandleResult(requestCode);
            if ( targetTOS != null) {
                // Sends RESULT_CANCELED with null data. If no target is registered for
                // requestCode, nothing is sent.
                targetTOS.handleResult(Activity.RESULT_CANCELED, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SWATLog.d(LOG_TAG, "life:onDestroy");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        SWATLog.d(LOG_TAG, "life:onResume");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        SWATLog.d(LOG_TAG, "life:onPause");
    }


    
    
}
