/*
 * One method; a failure surfaces as a TaskException, which callers must handle.
 */
package unnamed;

/**
 * Work on mail that can be run later.
 */
public interface Task {
    void execute() throws TaskException;
}
