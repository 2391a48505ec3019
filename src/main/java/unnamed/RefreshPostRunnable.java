/*
 * Calls the fragment's refreshMessages with the index, force flag and listener of the
 * RefreshRunnable that posted it to the list view.
 */
package unnamed;

public class RefreshPostRunnable implements Runnable {
    public final RefreshRunnable runnable;
    public final MessageListFragment fragment;

    public RefreshPostRunnable(RefreshRunnable runnable, MessageListFragment fragment) {
        this.runnable = runnable;
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.refreshMessages(this.runnable.index, this.runnable.force, this.runnable.listener);
    }
}
