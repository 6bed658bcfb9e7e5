/*
 * Stand-in for the device's UI toolkit (amazon.dialog), which cannot be had here: a small working
 * dialog on android.app.AlertDialog that shows its text and reports the button picked.
 */
package amazon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a positive and a negative button, each reported to its listener.
 */
public class AmazonAlertDialog extends AlertDialog {
    private AmazonOnDialogButtonClickListener buttonClickListener;

    public AmazonAlertDialog(Context context) {
        this(context, null);
    }

    public AmazonAlertDialog(Context context, AmazonOnDialogButtonClickListener listener) {
        super(context);
        buttonClickListener = listener;
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonClickListener != null) {
                    buttonClickListener.onPositiveButtonClick(dialog);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonClickListener != null) {
                    buttonClickListener.onNegativeButtonClick(dialog);
                }
            }
        });
    }

    public void setOnButtonClickListener(AmazonOnDialogButtonClickListener listener) {
        buttonClickListener = listener;
    }
}
