package unnamed;

/**
 * A mail message.
 */
public abstract class Message2 {

    public enum RecipientType {
        TO, CC, BCC
    }
}
