/*
 * Declares the two outcome callbacks for a task: failure and completion.
 */
package unnamed;

public interface TaskCallbacks {
    public void onFailure();
    public void onComplete();
}
