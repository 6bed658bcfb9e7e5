/*
 * Stand-in for the device's UI toolkit (amazon.dialog), which cannot be had here: a small working
 * dialog on android.app.AlertDialog that shows its text and reports the button picked.
 */
package amazon.dialog;

import android.content.Context;

/**
 * Tells the user that the device has no network connection.
 */
public class AmazonNoWifiDialog extends AmazonAlertDialog {
    public AmazonNoWifiDialog(Context context) {
        super(context);
        setTitle("No network connection");
        setMessage("Connect to a network to use the store.");
    }

    public AmazonNoWifiDialog(Context context, boolean transparent) {
        this(context);
    }
}
