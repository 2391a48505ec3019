/*
 * The flags the controller can set or clear on a conversation.
 */
package unnamed;

public enum MessageFlag {
    SEEN, FLAGGED, ANSWERED, FORWARDED, X_DOWNLOADED_FULL, X_GOT_ALL_HEADERS
}
