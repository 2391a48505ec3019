/*
 * Builds the text attached to error reports: the collected errors, then bracketed environment
 * info.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the device and errors for the engine's error reports.
 */
public class DiagnosticsUtils {

    public static String getEnvironmentInfo() {
        // Gives "[android <sdk level>, <model>, <connectivity text>]", with the connectivity state
        // read at call time.
        return "[android " + Build.VERSION.SDK_INT + ", " + Build.MODEL + ", "
                + Connectivity.describe(Connectivity.getState(AppHolder.getContext())) + "]";
    }

    public static String describeErrors(ErrorWriter errorWriter) {
        // Joins the errors with "; " and then adds a space and the environment. An empty list
        // leaves a leading space.
        return String.join("; ", errorWriter.errors) + " " + getEnvironmentInfo();
    }

    /**
     * Collects the errors met along one attempt, such as each address a connection was tried on.
     */
    public static class ErrorWriter {
        public final List<String> errors = new ArrayList<>();

        public void add(String error) {
            errors.add(error);
        }
    }
}
