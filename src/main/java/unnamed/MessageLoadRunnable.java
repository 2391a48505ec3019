/*
 * Computes the message key for a list entry and stores it on the entry. It then posts
 * MessagePostRunnable to the fragment's handler, so the fragment callback hears that the message
 * loaded, along with the selected and forceRefresh flags.
 */
package unnamed;

import com.belroria.blue.activity.MessageList;

public class MessageLoadRunnable implements Runnable {
    public final MessageListFragment fragment;
    public final Account account;
    public final long messageId;
    public final MessageList.MessageInfo listItem;
    public final boolean selected;
    public final boolean forceRefresh;

    public MessageLoadRunnable(MessageListFragment fragment,
                        Account account,
                        long messageId,
                        MessageList.MessageInfo listItem,
                        boolean selected,
                        boolean forceRefresh) {
        this.fragment = fragment;
        this.account = account;
        this.messageId = messageId;
        this.listItem = listItem;
        this.selected = selected;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        // The key is written before the post, so the callback sees it set.
        this.listItem.key = this.fragment.buildMessageKey(this.account, this.messageId);
        this.fragment.handler.post(new MessagePostRunnable(this));
    }
}
