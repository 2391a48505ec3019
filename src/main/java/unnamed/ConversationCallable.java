/*
 * Wraps a conversation load task as a Callable that, when called, fetches the conversations for
 * the task's cluster id and timestamp from InfraBridge.
 */
package unnamed;

import com.belroria.blue.infra.models.Conversation;

import java.util.concurrent.Callable;

public class ConversationCallable implements Callable<Conversation[]> {

    // Constructor
    public final ConversationLoadTask loadTask;
    public ConversationCallable(ConversationLoadTask loadTask) { this.loadTask = loadTask; }

    @Override public Conversation[] call() throws Exception {
        return InfraBridge.loadConversations(loadTask.clusterId, loadTask.timeStamp);
    }
}
