package com.amazon.webapp.utils;

import amazon.dialog.AmazonAlertDialog;
import amazon.dialog.AmazonOnDialogButtonClickListener;

import android.content.Context;
import android.content.DialogInterface;

import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.jscommunication.NativeHostReturner;
import com.amazon.webapp.jscommunication.ReturnHandler;
import com.amazon.webapp.utils.exception.DialogNotCreatedException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This helper class manages the essentials of showing a dialog from JS.
 *
 */
public class DialogCreator implements ReturnHandler{
    
    private static final String LOG_TAG = "SWAT-DialogMgr";
    
    /**
     * Reference to the activity used as context to create the dialog.
     */
    private final BaseWebAppActivity activity;
    
    /**
     * fully qulaified name for the class to create.  This should be a subclass of
     * {@link AmazonAlertDialog}.
     */
    private final String dialogClassName;
    
    /**
     * The dialog to live manage.
     */
    private AmazonAlertDialog dialog;

    /**
     * For commmunication back to the BaseWebAppActivity
     */
    private NativeHostReturner returner;
    
    /**
     * Creates a dialog with the given classname.
     * @param activity the Activity holding the context.
     * @param className the fully qualified classname of an {@link AmazonAlertDialog}.
     */
    public DialogCreator(BaseWebAppActivity activity, String className) {
        this.activity = activity; 
        this.dialogClassName = className;
    }
    
    /**
     * Create the Dialog.
     * @param className the fully qualified class name.
     * @return an instance of the dialog.
     * @throws DialogNotCreatedException if the dialog can not be created.
     */
    private AmazonAlertDialog getDialog(String className) 
            throws DialogNotCreatedException {

        AmazonAlertDialog dialog = null;
        
        String error = "";
        try {
            // The class needs a public constructor taking a Context, or else one taking a Context
            // and a click listener. With neither, this ends as DialogNotCreatedException.
            Class<?> clazz = Class.forName(className);
            // The class is checked before any constructor runs; a class outside the
            // AmazonAlertDialog hierarchy leaves error set and ends in DialogNotCreatedException.
            if (AmazonAlertDialog.class.isAssignableFrom(clazz)) {
                Constructor<?> constructor = null;
                try {
                    constructor = clazz.getConstructor(Context.class);
                } catch (NoSuchMethodException e) {
                    // Tries the constructor that also takes the listener below.
                }
                if (constructor != null) {
                    dialog = (AmazonAlertDialog) constructor.newInstance(activity);
                    if (dialog != null) {
                        // The listener is attached after construction, so the dialog's constructor
                        // must not rely on it.
                        dialog.setOnButtonClickListener(new OnClickListener());
                    }
                }
                
                if (dialog == null) {
                    constructor = clazz.getConstructor(
                            Context.class, AmazonOnDialogButtonClickListener.class);
                    if (constructor != null) {
                        dialog = (AmazonAlertDialog) constructor.newInstance(
                                activity, new OnClickListener());
                    } else {
                        error = "no matching constructors found for " + className;
                    }
                }
            } else {
                error = className + " is not a subclass of "
                        + AmazonAlertDialog.class.getName() + ".";
            }
        } catch (NoSuchMethodException e) {
            throw new DialogNotCreatedException(e);
        } catch (IllegalAccessException e) {
            throw new DialogNotCreatedException(e);
        } catch (InstantiationException e) {
            throw new DialogNotCreatedException(e);
        } catch (InvocationTargetException e) {
            // Wraps an exception thrown inside the dialog class's own constructor.
            throw new DialogNotCreatedException(e);
        } catch (ClassNotFoundException e) {
            throw new DialogNotCreatedException(e);
        }
        
        if (dialog == null) {
            throw new DialogNotCreatedException(className, error);
        }
        
        SWATLog.d(LOG_TAG, "Successfully created an instance of " + className
                + " " + dialog.toString());
        
        return dialog;
    }

    /**
     * Show the dialog, and add it to the list of active dialogs bound to the lifecycle of the activity.
     * 
     * Does not create the dialog unless showAlertDialog is called.
     */
    public void showAlertDialog() {
        
        if (activity != null) {

            // Creation and show both run on the UI thread. The dialog is created once and reused;
            // if creation fails it stays null and the next call tries again.
            activity.runOnUiThread(new Runnable() {
    
                public void run() {
                    // check if we have displayed the dialog yet or not.
                    if (dialog == null) {
                        try {
                            dialog = getDialog(dialogClassName);
                        } catch (DialogNotCreatedException e) {
                            SWATLog.e(LOG_TAG,
                                    "Could not create dialog " + dialogClassName, e);
                        }
                    }
        
                    // make sure we have a dialog to show.
                    if (dialog != null) {
                        dialog.show();
                        // The activity tracks the dialog while it is shown; the click listener
                        // removes it again.
                        activity.addPendingDialog(dialog);
                    }
                }
    
            });
        }
       
    }
    
    /**
     * {@link OnClickListener} implementation that returns the button
     * id (positive, negative) back through the bridge.
     */
    private class OnClickListener implements AmazonOnDialogButtonClickListener {

        /**
         * Called on Button Clicks.
         * @param buttonClicked - 1 for the positive button, -1 for the negative button
         */
        public void onButtonClick(int buttonClicked) {
            
            // remove the dialog from the activities list of
            // pendning dialogs.
            activity.removePendingDialog(dialog);

            // return the data.
            if(returner != null) {
                SWATLog.d(LOG_TAG, "Dialog response received: " + buttonClicked);
                // returner is read at click time, so setReturner may be called after
                // showAlertDialog, up until the user taps.
                returner.put("which", buttonClicked);
                returner.returnNow(); 
            } else {
                SWATLog.d(LOG_TAG, "Ignoring tap for dialog: " + buttonClicked);
            }
        }

        /**
         * Maps the dialog interface to the corresponding Amazon event.
         */
        @Override
        public void onNegativeButtonClick(DialogInterface dialog) { 
            onButtonClick(-1);
        }

        /**
         * Maps the dialog interface to the corresponding Amazon event.
         */
        @Override
        public void onPositiveButtonClick(DialogInterface dialog) {
            onButtonClick(1);
        }
    }

    public void setReturner(NativeHostReturner returner) {
        this.returner = returner;
    }

    public NativeHostReturner getReturner() {
        return this.returner;
    }
}
