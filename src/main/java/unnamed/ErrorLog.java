/*
 * Sends the error to Log.e; a null message is logged as the text "null".
 */
package unnamed;

import android.util.Log;

/**
 * Logs an error under a tag.
 */
public class ErrorLog {

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
