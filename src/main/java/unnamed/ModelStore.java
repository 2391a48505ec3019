/*
 * Keeps one store per UI context id in a static map, created the first time a context asks for it.
 * Static methods lock on the class and instance methods lock on the store. This means
 * findLocalMessage holds both locks while it searches every store. setListView publishes a new
 * list and then asks the folder's LocalFolderStore to notify its observers. reload empties the
 * map, so the next lookup builds fresh stores that have no list.
 */
package unnamed;

import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.MessageListView;

import java.util.HashMap;
import java.util.Map;

/**
 * The conversation lists the engine sends, one per screen context ("default" is the main list), and
 * the outbox state. Setting a list tells the observers of its account's messages.
 */
public class ModelStore {
    /**
     * Guarded by the class lock, which the static synchronized methods take.
     */
    private static final Map<String, ModelStore> stores = new HashMap<>();

    public final String uiContextId;
    private ConversationListView listView;
    private String heartbeatStatus;
    /**
     * Send status per message id. Entries are only added or replaced, never removed.
     */
    private final Map<String, String> sendStatus = new HashMap<>();

    private ModelStore(String uiContextId) {
        this.uiContextId = uiContextId;
    }

    /**
     * Repeated calls with the same id return the same instance until reload clears the map.
     */
    public static synchronized ModelStore forContext(String uiContextId) {
        ModelStore store = stores.get(uiContextId);
        if (store == null) {
            store = new ModelStore(uiContextId);
            stores.put(uiContextId, store);
        }
        return store;
    }

    public static ModelStore getInstance() {
        return forContext("default");
    }

    /**
     * Drops all lists, as after the accounts changed.
     */
    public static synchronized void reload() {
        // Stores already handed out keep working, but forContext and findLocalMessage no longer
        // see them.
        stores.clear();
    }

    /**
     * The conversation ("acc.7") or message ("acc.7.42") with this key in any list, as a message of
     * its store; null if none has it.
     */
    public static synchronized Message findLocalMessage(String key) {
        // Stores are visited in HashMap order, so if two lists hold the key, which one answers is
        // not fixed.
        for (ModelStore store : stores.values()) {
            Conversation conversation = store.findConversation(key);
            if (conversation == null) {
                continue;
            }
            // An exact match means the key names the conversation itself. Otherwise the key is
            // looked up among that conversation's messages.
            if (key.equals(conversation.id)) {
                return conversation.toLocalMessage();
            }
            MessageListView messages = InfraUtils.toMessageListView(conversation);
            // A null message list is treated as empty.
            for (InfraMessage message : messages != null ? messages.items : new InfraMessage[0]) {
                if (key.equals(message.id)) {
                    return message.toLocalMessage();
                }
            }
        }
        return null;
    }

    public synchronized ConversationListView getListView() {
        return listView;
    }

    /**
     * cached: the list was changed here, ahead of the engine.
     */
    public void setListView(ConversationListView view, boolean cached) {
        // view must not be null. The flag is set before the view is published.
        view.isCached = cached;
        synchronized (this) {
            listView = view;
        }
        // The notification is scheduled after the lock is released. A view with no folder id, or
        // one whose folder has no store, notifies nobody.
        LocalFolderStore store = view.folderId == null ? null : InfraUtils.getStore(view.folderId);
        if (store != null) {
            store.scheduleNotify();
        }
    }

    /**
     * The conversation of this conversation's or message's key.
     */
    public synchronized Conversation findConversation(String id) {
        // The key is first reduced to its conversation id, so a message key finds the conversation
        // that contains it. A missing list or items gives null, and items with a null id are
        // skipped.
        String conversationId = InfraUtils.clusterKeyOf(id);
        if (listView != null && listView.items != null) {
            for (Conversation conversation : listView.items) {
                if (conversation.id != null && conversation.id.equals(conversationId)) {
                    return conversation;
                }
            }
        }
        return null;
    }

    public synchronized String getHeartbeatStatus() {
        return heartbeatStatus;
    }

    public synchronized void setHeartbeatStatus(String status) {
        heartbeatStatus = status;
    }

    public synchronized String getStatus(String messageId) {
        return sendStatus.get(messageId);
    }

    /**
     * A later status for the same message id replaces the earlier one.
     */
    public synchronized void updateStatus(String messageId, String status) {
        sendStatus.put(messageId, status);
    }
}
