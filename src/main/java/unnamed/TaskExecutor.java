/*
 * All work runs in order on one scheduler thread, and a map from tag to its latest future lets
 * schedule cancel the earlier work of that tag.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work later on a thread of its own. Work is scheduled under a tag: new work of a tag replaces the
 * work of that tag still waiting, so a burst of changes runs once, after the last.
 */
public class TaskExecutor {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<Class<?>, Future<?>> pending = new HashMap<>();

    public synchronized void schedule(Class<?> tag, Runnable work, long delay, TimeUnit unit) {
        // cancel(false) doesn't interrupt work already running, and a finished future ignores it.
        // Two calls 100 ms apart with a 500 ms delay run the work once, 600 ms after the first
        // call.
        Future<?> earlier = pending.put(tag, executor.schedule(work, delay, unit));
        if (earlier != null) {
            earlier.cancel(false);
        }
    }
}
