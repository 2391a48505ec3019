/*
 * An immutable pair; time is milliseconds since the epoch, set by TaskLogger when the report
 * arrives.
 */
package unnamed;

/**
 * One report of an account's task queues from the engine, with the time it came.
 */
public class TaskLogEntry {

    public final long time;
    public final TaskChangeEvent tasks;

    public TaskLogEntry(long time, TaskChangeEvent tasks) {
        this.time = time;
        this.tasks = tasks;
    }
}
