/*
 * Two modes for which new mail triggers a notification.
 */
package unnamed;

/**
 * Which new mail is notified of: all, or only mail from people (not from services).
 */
public class NotificationPolicy {

    public enum Mode {
        ALL, PEOPLE
    }
}
