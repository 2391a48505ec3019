/*
 * Both methods hand work to one shared cached thread pool, which reuses idle threads and creates
 * new ones as needed, so tasks may run at the same time and in any order.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the caller's thread.
 */
public class BackgroundTasks {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The Runnable is passed on as it is, so nothing it throws is caught or logged here.
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs the action off the caller's thread; what it throws is logged.
     */
    public static void submit(final BackgroundAction action) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        });
    }
}
