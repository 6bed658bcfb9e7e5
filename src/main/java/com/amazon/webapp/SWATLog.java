/*
 * Wraps android.util.Log with level checks, an optional timestamp prefix, appended stack traces
 * and chunked output. The level methods pass to println, which formats the message, appends any
 * stack trace and writes it in pieces of BUFFER_LEN characters. The static startTime and printTS
 * are shared by all callers, so printTimestamps and resetStartTime change every later message.
 */
package com.amazon.webapp;

import android.os.SystemClock;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SWATLog {

    /**
     * Baseline for the uptime delta shown in timestamped messages and returned by getUptime;
     * resetStartTime moves it forward.
     */
    private static long startTime = SystemClock.uptimeMillis();
    private static boolean printTS;
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Characters written per Log.println call; MAX_CHUNKS caps how many pieces one message may
     * use.
     */
    static int BUFFER_LEN = 4000;
    static int MAX_CHUNKS = 10;

    public static void resetStartTime() {
        startTime = SystemClock.uptimeMillis();
        i("SWATLog", "Resetting start time to : " + startTime);
    }

    public static long getUptime() {
        return (SystemClock.uptimeMillis() - startTime);
    }

    public static void printTimestamps(boolean ts) {
        printTS = ts;
    }

    /**
     * @see android.util.Log#wtf(String, String, Throwable)
     */
    public static int wtf(String tag, String message, Throwable t) {
        return Log.wtf(tag, message, t);
    }

    /**
     * @see android.util.Log#wtf(String, String)
     */
    public static int wtf(String tag, String message) {
        return Log.wtf(tag, message);
    }

    /**
     * @see android.util.Log#e(String, String, Throwable)
     */
    public static int e(String tag, String message, Throwable t) {
        // Error logging does not consult Log.isLoggable, so it always reaches println and its
        // chunking.
        return println(Log.ERROR, tag, message, t);
    }

    /**
     * @see android.util.Log#e(String, String)
     */
    public static int e(String tag, String message) {
        return println(Log.ERROR, tag, message);
    }

    /**
     * @see android.util.Log#w(String, String)
     */
    public static int w(String tag, String message) {

        int rc = 0;

        if (Log.isLoggable(tag, Log.WARN)) {
            rc = println(Log.WARN, tag, message);
        }

        return rc;
    }

    /**
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static int w(String tag, String message, Throwable t) {
        // Goes straight to Log.w with the throwable, so this overload neither checks isLoggable
        // nor splits long messages.
        return Log.w(tag, formatMessage(message), t);
    }

    /**
     * @see android.util.Log#i(String, String)
     */
    public static int i(String tag, String message) {
        int rc = 0;

        if (Log.isLoggable(tag, Log.INFO)) {
            rc = println(Log.INFO, tag, message);
        }

        return rc;
    }

    /**
     * @see android.util.Log#d(String, String)
     */
    public static int d(String tag, String message) {

        int rc = 0;

        // Debug output also requires a debug build, whatever the tag's loggable level.
        if (BuildConfig.DEBUG && Log.isLoggable(tag, Log.DEBUG)) {
            rc = println(Log.DEBUG, tag, message);
        }

        return rc;
    }

    /**
     * @see android.util.Log#v(String, String)
     */
    public static int v(String tag, String message) {

        int rc = 0;

        if (Log.isLoggable(tag, Log.VERBOSE)) {
            rc = println(Log.VERBOSE, tag, message);
        }

        return rc;
    }

    /**
     * @see android.util.Log#println(int, String, String)
     */
    static int println(int priority, String tag, String msg) {
        return println(priority, tag, msg, null);
    }

    /**
     * @see android.util.Log#println(int, String, String)
     */
    static int println(int priority, String tag, String msg, Throwable t) {
        String ex = null;
        int rc = 0;

        if (t != null) {
            ex = extractStackTrace(t);
        }

        // If printTS is off and msg is null, msg stays null and nothing is written, so 0 is
        // returned; with printTS on, the prefix turns null into the text "null".
        msg = formatMessage(msg);

        if (ex != null) {
            msg = msg + "\n" + ex;
        }

        // Log in chunks of BUFFER_LEN, at most MAX_CHUNKS of them
        if (msg != null) {
            int len = msg.length();
            // Output past MAX_CHUNKS * BUFFER_LEN is dropped: a 45000-character message gives max
            // 40000 and ten 4000-character chunks, while a 9000-character one gives chunks 0-4000,
            // 4000-8000 and 8000-9000.
            int max = Math.min(len, MAX_CHUNKS * BUFFER_LEN);

            for (int i = 0; i < max; i += BUFFER_LEN) {
                int end = Math.min(len, i + BUFFER_LEN);
                String currString = msg.substring(i, end);
                // The return value is the sum of the results of every chunk written.
                rc += Log.println(priority, tag, currString);
            }
        }

        return rc;
    }

    static String extractStackTrace(Throwable t) {
        String stackTrace = null;
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            /* return StringWriter sw as string */
            stackTrace = sw.toString();
        }

        return stackTrace;
    }

    private static String formatMessage(String message) {
        if (printTS) {
            long ts = System.currentTimeMillis();
            long ut = SystemClock.uptimeMillis();
            long delta = ut - startTime;
            String formattedTS = formatTimestamp(ts);
            // Prefix has the form "<wall-clock time>  (+<ms since startTime>) | ", so the delta
            // counts from the last reset, not from boot.
            message = formattedTS + "  (+" + delta + ") | " + message;
        }
        return message;
    }

    /**
     * Print in a readable time format: yyyy-MM-dd HH:mm:ss:SSS
     *
     * @param timeInMillis time in milliseconds
     * @return A formatted String representing the timestamp
     */
    private static String formatTimestamp(long timeInMillis) {
        Date d = new Date(timeInMillis);
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // logging threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);
        return dateFormat.format(d);
    }
}
