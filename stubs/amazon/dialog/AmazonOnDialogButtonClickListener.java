/*
 * Stand-in for the device's UI toolkit (amazon.dialog), which cannot be had here: a small working
 * dialog on android.app.AlertDialog that shows its text and reports the button picked.
 */
package amazon.dialog;

import android.content.DialogInterface;

public interface AmazonOnDialogButtonClickListener {
    void onPositiveButtonClick(DialogInterface dialog);

    void onNegativeButtonClick(DialogInterface dialog);
}
