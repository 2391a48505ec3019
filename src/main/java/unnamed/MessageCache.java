/*
 * Holds one account's notified message references in a copy-on-write list, so readers can iterate
 * it while other threads add or remove entries.
 */
package unnamed;

import com.belroria.blue.activity.MessageReference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messages an account's new-mail notification tells of, newest last.
 */
public class MessageCache {
    private final List<MessageReference> references = new CopyOnWriteArrayList<>();

    public List<MessageReference> getReferences() {
        return references;
    }
}
