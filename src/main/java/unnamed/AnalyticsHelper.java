package unnamed;

/**
 * The app's analytics session, which starts with the process.
 */
public class AnalyticsHelper {
    private final long sessionTimestamp = System.currentTimeMillis();

    public long getSessionTimestamp() {
        return sessionTimestamp;
    }
}
