/*
 * Sends the app's errors, info and debug lines to the Android log under one fixed tag, with
 * helpers that format messages and attach a stack trace.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

    private static final String TAG = "Blue";

    public static void error(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    /**
     * Logs the formatted text, with the stack of a trailing Throwable argument.
     */
    public static void error(String format, Object... args) {
        // An empty argument list gives no throwable, so the line is logged without a stack.
        Object last = args.length > 0 ? args[args.length - 1] : null;
        // A trailing Throwable is also passed to format. For example, error("Failed %s", e) logs
        // "Failed " plus e's toString together with e's stack trace.
        Log.e(TAG, String.format(format, args), last instanceof Throwable ? (Throwable) last : null);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
