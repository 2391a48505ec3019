/*
 * Checks the running device's API level; true from Android 6.0 (API 23) on.
 */
package unnamed;

import android.os.Build;

/**
 * The Android versions whose calls the app uses where present.
 */
public class SdkVersion {

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
