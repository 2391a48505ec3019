package unnamed;

/**
 * The drafts folder's state on this device.
 */
public class Drafts {

    /**
     * Set when the drafts folder is opened: its list is to be fetched again from the engine.
     */
    public static boolean refreshPending;
}
