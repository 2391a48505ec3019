/*
 * Base type for mail messages, defining the recipient kinds.
 */
package unnamed;

/**
 * A mail message.
 */
public abstract class Message {

    /**
     * MessageBodies picks a constant by upper-casing header names, so "To" and "Cc" map to TO and
     * CC.
     */
    public enum RecipientType {
        TO, CC, BCC
    }
}
