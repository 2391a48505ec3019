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

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
