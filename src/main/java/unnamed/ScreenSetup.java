/*
 * Static fields are written by prepare and read by whichever screen is built next; each call
 * replaces all three values for every reader.
 */
package unnamed;

import android.content.Context;

/**
 * What the people screens share: the server they talk to, the session's token and whether they
 * log for debugging, set before a screen is built.
 */
public class ScreenSetup {

    public static String server;
    public static String token;
    public static boolean debug;

    public static void prepare(String server, String token, boolean debug, Context context) {
        ScreenSetup.server = server;
        ScreenSetup.token = token;
        ScreenSetup.debug = debug;
    }
}
