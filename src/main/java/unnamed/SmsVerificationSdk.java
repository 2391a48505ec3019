/*
 * Call once at startup: it reads the application's FLAG_DEBUGGABLE bit and stores it in
 * SmsDebugger.enabled.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Sets up the SMS verification module: its debug log is on in debuggable builds only.
 */
public class SmsVerificationSdk {

    public static void init(Context context) {
        SmsDebugger.enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
