/*
 * Shows a blocking error dialog whose only button finishes the given activity. The dialog is built
 * on the UI thread, so it may be requested from any thread.
 */
package com.amazon.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The dialog shown when the store cannot go on; closing it leaves the store.
 */
public class SWATDialog {

    /**
     * Shows the exit dialog on the UI thread; an empty message shows the default error text.
     */
    public static void showExitDialog(final Activity activity, final String message) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may already be finishing when this runs, and then no dialog is
                // shown.
                if (activity.isFinishing()) {
                    return;
                }
                // A null message falls back to the default text just as an empty one does.
                String text = (message == null || message.length() == 0)
                        ? activity.getString(R.string.default_error_msg) : message;
                // The dialog is not cancelable, so back presses and outside taps do nothing and
                // the OK button is the only way out, which also finishes the activity.
                new AlertDialog.Builder(activity)
                        .setMessage(text)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }
}
