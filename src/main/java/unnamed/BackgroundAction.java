/*
 * A unit of work whose run may throw any exception.
 */
package unnamed;

/**
 * Work for {@link BackgroundTasks#submit}, which may fail.
 */
public abstract class BackgroundAction {

    public abstract void run() throws Exception;
}
