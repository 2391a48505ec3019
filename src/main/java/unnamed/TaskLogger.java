/*
 * getInstance creates the logger once and registers it on TaskBus, which hands each
 * TaskChangeEvent to onEvent. onEvent prepends an entry and pushes a copy of the whole list to
 * subscribers.
 */
package unnamed;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Keeps the engine's task reports that come on the TaskBus, newest first, and streams the whole
 * list again on each report.
 */
public class TaskLogger {

    private static TaskLogger instance;

    private final ArrayList<TaskLogEntry> entries = new ArrayList<TaskLogEntry>();
    /**
     * Starts with an empty list, so a new subscriber gets a list at once and then each later one.
     */
    private final BehaviorSubject<ArrayList<TaskLogEntry>> stream =
            BehaviorSubject.createDefault(new ArrayList<TaskLogEntry>());

    /**
     * The app makes it at start, so that it hears every report.
     */
    public static synchronized TaskLogger getInstance() {
        if (instance == null) {
            instance = new TaskLogger();
            TaskBus.getInstance().register(instance);
        }
        return instance;
    }

    public Observable<ArrayList<TaskLogEntry>> observeEntries() {
        return stream;
    }

    public synchronized void onEvent(TaskChangeEvent event) {
        entries.add(0, new TaskLogEntry(System.currentTimeMillis(), event));
        // A copy, so a list already handed out doesn't change under its subscriber when the next
        // report comes.
        stream.onNext(new ArrayList<TaskLogEntry>(entries));
    }
}
