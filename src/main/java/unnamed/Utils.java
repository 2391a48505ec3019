package unnamed;

import android.os.Build;

/**
 * What the platform the app runs on can do.
 */
public class Utils {

    /**
     * The configurable notification actions include the quick reply typed in the notification,
     * which needs Android 7.
     */
    public static boolean supportsNotificationActions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
