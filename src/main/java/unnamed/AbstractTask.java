/*
 * Holds a task's current TaskState in a public field, and leaves execute to subclasses.
 */
package unnamed;

public abstract class AbstractTask implements Task {
    public TaskState state;

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public abstract void execute() throws TaskException;
}
