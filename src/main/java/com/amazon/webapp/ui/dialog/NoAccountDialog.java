/*
 * Builds, but does not show, a no-account alert dialog for an activity; the caller must call show
 * on the returned dialog. The three overloads chain downward, each filling in one default: first a
 * non-transparent dialog, then a cancel listener that ends the activity.
 */
package com.amazon.webapp.ui.dialog;

import amazon.dialog.AmazonNoAccountDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.webapp.SWATLog;

public class NoAccountDialog 
{
    private static String LOG_TAG = "SWAT-NoAccDlgTASE";
    
    public static AlertDialog buildNoAccountDialog(final Activity activity) 
    {
        return buildNoAccountDialog(activity,false);
    }
        
    public static AlertDialog buildNoAccountDialog(final Activity activity, final boolean transparent) 
    {
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() 
        {
            @Override
            public void onCancel(DialogInterface dialog) 
            {
                SWATLog.i(LOG_TAG, "No account dialog cancelled");
                // Cancelling the dialog, for example with the back key, finishes the activity that
                // owns it.
                activity.finish();
            }
        };
        return buildNoAccountDialog(activity,transparent,listener);
    }
    
    public static AlertDialog buildNoAccountDialog(final Activity activity, final boolean transparent, final DialogInterface.OnCancelListener listener) 
    {
        AlertDialog alertDialog =  new AmazonNoAccountDialog(activity,transparent);
        // A tap outside the dialog does not cancel it, so a stray touch cannot reach the cancel
        // listener and close the activity.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(listener);
        return alertDialog;
    }
        
}
