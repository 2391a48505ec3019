package unnamed;

/**
 * The drafts folder's state on this device, and a setting of the background alarms for trying out.
 */
public class Drafts {

    /**
     * Set when the drafts folder is opened: its list is to be fetched again from the engine.
     */
    public static boolean refreshPending;

    /** The inbound alarm's period in minutes when above 0, in place of its own. */
    public static int alarmIntervalMinutes;
}
