/*
 * Writes each line to logcat under its tag as "type: message". When the log-files setting is on,
 * it also appends the line to logs/<tag>.log under the app's files directory, prefixed with
 * System.currentTimeMillis. The one shared instance has a synchronized log method, so lines from
 * different threads never interleave within a file.
 */
package unnamed;

import android.util.Log;

import com.belroria.blue.Blue;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Logs what the app and the engine report, by tag; with log files on (a setting), each tag's lines also
 * go to logs/&lt;tag&gt;.log in the app's files.
 */
public class AppLogger {
    private static final AppLogger instance = new AppLogger();

    public static AppLogger getInstance() {
        return instance;
    }

    public synchronized void log(String tag, String type, String message) {
        String line = type + ": " + message;
        Log.d(tag, line);
        // Boolean.TRUE.equals treats a null setting as off.
        if (Boolean.TRUE.equals(Blue.isLogFilesEnabled())) {
            File file = new File(new File(AppHolder.getContext().getFilesDir(), "logs"), tag + ".log");
            try {
                FileUtils.writeStringToFile(file, System.currentTimeMillis() + " " + line + "\n", StandardCharsets.UTF_8, true);
            } catch (IOException e) {
                // A failed write only goes to logcat; the caller is never told.
                Log.e(tag, "cannot write " + file, e);
            }
        }
    }
}
