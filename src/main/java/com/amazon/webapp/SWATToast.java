/*
 * Shows a long toast only in debug builds, while an app activity is in the foreground and
 * accessibility is disabled.
 */
package com.amazon.webapp;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

public class SWATToast {

    public static void showText(Context ctx, String text) {
        if (BuildConfig.DEBUG && SWATApplication.isForeground()) {
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // When accessibility services are enabled, the toast is skipped entirely.
            if (!accessibilityManager.isEnabled()) {
                Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
            }
        }
    }

}
