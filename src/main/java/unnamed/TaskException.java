/*
 * Checked failure of a Task, with a message and, optionally, its cause.
 */
package unnamed;

public class TaskException extends Exception {

    public TaskException(String message) {
        super(message);
    }

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
