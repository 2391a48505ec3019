/*
 * Exposes only the number of messages in the shown cluster.
 */
package unnamed;

/**
 * The options of a conversation list that shows one cluster (sender group).
 */
public interface ConversationOptions {

    int getMessageCount();
}
