/*
 * Writes debug lines under one log tag for the verification flow. The log methods do not read the
 * flag themselves; isEnabled exposes it to callers.
 */
package unnamed;

import android.util.Log;

/**
 * Logs the codes that the verify step sends and the results it gets, in debuggable builds.
 */
public class SmsDebugger {
    private static final String TAG = "SmsVerification";
    private static final SmsDebugger INSTANCE = new SmsDebugger();
    static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static SmsDebugger getInstance() {
        return INSTANCE;
    }

    public void onCodeSubmitted(String code) {
        Log.d(TAG, "Code submitted: " + code);
    }

    public void onResultReceived(VerificationResult result) {
        // A null result, which SmsLoader passes on failure, logs "none".
        Log.d(TAG, "Response code: " + (result == null ? "none" : result.responseCode));
    }
}
