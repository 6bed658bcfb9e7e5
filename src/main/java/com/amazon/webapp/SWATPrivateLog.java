package com.amazon.webapp;

import android.content.Context;
import android.util.Log;

import com.amazon.webapp.utils.PrivacyUtility;

/**
 * Wrapper class for SWATLog that scrubs sensitive customer data from messages,
 * considering the requested log level, before logging them.
 */
public class SWATPrivateLog {


    /**
     * Sends a WTF {@link android.util.Log} message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged. This message will be filtered for PII .
     */
    public static int wtf(String tag, Context context, String msg) {
        // wtf always scrubs and sends, at ERROR scrub level, with no isLoggable check.
        msg = scrub(context, msg, Log.ERROR);
        return SWATLog.wtf(tag, msg);
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged. This message will be filtered for PII .
     */
    public static int e(String tag, Context context, String msg) {
        int rc = 0;

        // Checking the level first means suppressed messages are never scrubbed. SWATLog then
        // applies its own checks.
        if (Log.isLoggable(tag, Log.ERROR)) {
            msg = scrub(context, msg, Log.ERROR);
            rc = SWATLog.e(tag, msg);
        }

        return rc;
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged. This message will be filtered for PII .
     */
    public static int w(String tag, Context context, String msg) {
        int rc = 0;

        if (Log.isLoggable(tag, Log.WARN)) {
            msg = scrub(context, msg, Log.WARN);
            rc = SWATLog.w(tag, msg);
        }

        return rc;
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged. This message will be filtered for PII .
     */
    public static int i(String tag, Context context, String msg) {
        int rc = 0;

        if (Log.isLoggable(tag, Log.INFO)) {
            msg = scrub(context, msg, Log.INFO);
            rc = SWATLog.i(tag, msg);
        }

        return rc;
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged. This message will be filtered for PII .
     */
    public static int d(String tag, Context context, String msg) {
        int rc = 0;

        if (Log.isLoggable(tag, Log.DEBUG)) {
            msg = scrub(context, msg, Log.DEBUG);
            // The message is still scrubbed in release builds, even though SWATLog.d drops it
            // there.
            rc = SWATLog.d(tag, msg);
        }

        return rc;
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged. This message will be filtered for PII .
     */
    public static int v(String tag, Context context, String msg) {
        int rc = 0;

        if (Log.isLoggable(tag, Log.VERBOSE)) {
            msg = scrub(context, msg, Log.VERBOSE);
            rc = SWATLog.v(tag, msg);
        }

        return rc;
    }

    private static String scrub(Context context, String msg, int level) {

        String newMsg;

        // matches() must cover the whole string, and "." does not cross line breaks. A URL after a
        // newline therefore takes the JS-dump branch. A null msg throws here.
        if (msg.matches(".*https?://.*")) {
            newMsg = PrivacyUtility.scrubSensitiveURLData(context, msg, level);
        }
        else {
            newMsg = PrivacyUtility.scrubSensitiveJSObjectDump(context, msg, level);
        }

        return newMsg;
    }
}
