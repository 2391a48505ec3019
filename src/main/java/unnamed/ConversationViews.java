/*
 * Keeps one instance per UI context id, created on first request. update stores the latest message
 * list view and offers it to the shared listeners. The static lookups scan every instance for a
 * message id or a conversation id. The map is guarded by the class lock, and each instance's
 * current view by its own lock.
 */
package unnamed;

import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.MessageListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open conversation of each screen context: the messages the engine sent for it, or the view the
 * app built ahead of them. Each view set is offered to the listeners, as the screen that shows it.
 */
public class ConversationViews {
    /**
     * Entries are added by forContext and never removed. All access goes through static
     * synchronized methods.
     */
    private static final Map<String, ConversationViews> views = new HashMap<>();

    /**
     * A copy-on-write list, so update can remove a listener while iterating over it.
     */
    public static final List<InfraListener> listeners = new CopyOnWriteArrayList<>();

    private MessageListView current;

    /**
     * Lazily creates the instance, so every caller with the same id shares one.
     */
    public static synchronized ConversationViews forContext(String uiContextId) {
        ConversationViews view = views.get(uiContextId);
        if (view == null) {
            view = new ConversationViews();
            views.put(uiContextId, view);
        }
        return view;
    }

    public void update(MessageListView view) {
        synchronized (this) {
            // Only the assignment is locked. Listeners run outside the lock, so a slow listener
            // does not block getCurrent or findMessage.
            current = view;
        }
        for (InfraListener listener : listeners) {
            // A listener that returns true is removed after this call, so it takes exactly one
            // view.
            if (listener.consume(view)) {
                listeners.remove(listener);
            }
        }
    }

    public synchronized MessageListView getCurrent() {
        return current;
    }

    /**
     * Linear search of the current view's items by id. Null when no view is set yet or nothing
     * matches.
     */
    public synchronized InfraMessage findMessage(String id) {
        if (current != null) {
            for (InfraMessage message : current.items) {
                if (id.equals(message.id)) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * The open message, or else the open conversation, with this key; null if none.
     */
    public static synchronized InfraItem getConversation(String key) {
        // A message match in a view is checked before that view's conversation id, so a message id
        // wins within each view.
        for (ConversationViews view : views.values()) {
            InfraMessage message = view.findMessage(key);
            if (message != null) {
                return message;
            }
            if (view.current != null && key.equals(view.current.convId)) {
                return view.current.conversation;
            }
        }
        return null;
    }

    public static synchronized Message findViewMessage(String key) {
        for (ConversationViews view : views.values()) {
            InfraMessage message = view.findMessage(key);
            if (message != null) {
                // Returns the app-side Message converted from the first matching engine message.
                return message.toLocalMessage();
            }
        }
        return null;
    }
}
