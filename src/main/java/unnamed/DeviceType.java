/*
 * Reads the current configuration on each call. An ordinary handheld counts as a tablet or a phone
 * by its smallest screen width.
 */
package unnamed;

import android.content.res.Configuration;

/**
 * The kind of device the app runs on, from its configuration: a handheld of at least 600dp on its
 * shorter side is a tablet, a smaller one a phone; a TV, watch or car is neither.
 */
public class DeviceType {

    public static boolean isTablet() {
        // The threshold is inclusive: 600dp is a tablet, 599dp a phone.
        return isHandheld() && configuration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone() {
        return isHandheld() && configuration().smallestScreenWidthDp < 600;
    }

    private static boolean isHandheld() {
        // Only the type bits of uiMode are compared. Night-mode bits do not affect the result.
        return (configuration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_NORMAL;
    }

    private static Configuration configuration() {
        return AppHolder.getContext().getResources().getConfiguration();
    }
}
