/*
 * Wraps one engine Conversation in a final field and carries nothing else.
 */
package unnamed;

import com.belroria.blue.infra.models.Conversation;

/**
 * A conversation of the list, as it is handed to the screen that opens it.
 */
public class ConversationItem {
    public final Conversation conversation;

    public ConversationItem(Conversation conversation) {
        this.conversation = conversation;
    }
}
