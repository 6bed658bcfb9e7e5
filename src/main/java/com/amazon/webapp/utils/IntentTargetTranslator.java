package com.amazon.webapp.utils;

import android.content.Intent;

import com.amazon.webapp.intent.IntentTarget;
import com.amazon.webapp.utils.exception.MalformedOpenIntentException;
import com.amazon.webapp.utils.exception.TargetNotFoundException;

/**
 * Utility which will determine the target of a Store Open Intent.
 *
 */
public class IntentTargetTranslator {

    /**
     * The action must start with this prefix, and whatever follows the prefix names the target.
     */
    private static final String regexPattern = "^com.amazon.webapp.msg.openWebApp\\.";

    /**
     * Determine the {@link IntentTarget} based on the given {@link Intent}.
     *
     * @param intent a non null intent.
     *
     * @return return the {@link IntentTarget} that this intent should be
     *         delivered to.
     *
     * @throws {@link MalformedOpenIntentException} if the { @link Intent } we received was not in a valid format to determine where to deliver it.
     */
    public static IntentTarget translateTargetFromIntent(Intent intent)
    throws TargetNotFoundException, MalformedOpenIntentException {

        String action = intent.getAction();
        if (action == null) {
            throw new MalformedOpenIntentException(intent);
        }

        // Example: "com.amazon.webapp.msg.openWebApp.X" splits into ["", "X"]. An action without
        // the prefix yields one token and is rejected as malformed.
        String[] tokens = action.split(regexPattern);
        if (tokens == null || tokens.length < 2) {
            throw new MalformedOpenIntentException(intent);
        }

        String targetVal = tokens[1];
        try {
            // The suffix must match an IntentTarget constant name exactly, case included, or
            // TargetNotFoundException is thrown.
            return IntentTarget.valueOf(IntentTarget.class, targetVal);
        } catch (IllegalArgumentException exp) {
            throw new TargetNotFoundException(intent);
        }

    }

}
