/*
 * Stand-in for the device's UI toolkit (amazon.dialog), which cannot be had here: a small working
 * dialog on android.app.AlertDialog that shows its text and reports the button picked.
 */
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user that the device has no registered account.
 */
public class AmazonNoAccountDialog extends AlertDialog {
    public AmazonNoAccountDialog(Context context, boolean transparent) {
        super(context);
        setTitle("No account");
        setMessage("Register this device to an account to use the store.");
    }
}
