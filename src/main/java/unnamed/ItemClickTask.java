/*
 * On a pool thread, builds the message key and a ConversationItem for the clicked item, then asks
 * the fragment's callback, if set, to open the conversation with the fragment's list context.
 */
package unnamed;

import com.belroria.blue.infra.models.Conversation;

public class ItemClickTask implements Runnable {
    public final ItemClickListener listener;

    public ItemClickTask(ItemClickListener listener) { this.listener = listener; }

    @Override
    public void run() {
        String key = this.listener.binder.fragment.buildMessageKey(this.listener.account, this.listener.messageId);
        // The cast throws ClassCastException for any InfraItem that is not a Conversation.
        ConversationItem conversationItem = new ConversationItem((Conversation)this.listener.item);
        if (this.listener.binder.fragment.callback != null) {
            this.listener.binder.fragment.callback.openConversation(
                    this.listener.account,
                    conversationItem,
                    key,
                    this.listener.threadId,
                    this.listener.messageId,
                    this.listener.binder.fragment.listContext,
                    null);
        }
    }
}
