package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times for the log.
 */
public class TimeUtils {

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * Whole minutes from the first time to the second.
     */
    public static long minutesBetween(long from, long to) {
        return (to - from) / 60000;
    }
}
