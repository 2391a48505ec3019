/*
 * Resolves the fragment from the refresh task's reference and refreshes its messages. When
 * postToList is set and the list view exists, the refresh is posted to the list view's queue
 * through RefreshPostRunnable; otherwise it runs directly.
 */
package unnamed;

import android.widget.ListView;

public class RefreshRunnable implements Runnable {
    public final MessageListFragment.RefreshTask task;
    public final boolean postToList;
    public final int index;
    public final boolean force;
    public final Account.RefreshCallback listener;

    public RefreshRunnable(MessageListFragment.RefreshTask task,
                           boolean postToList,
                           int index,
                           boolean force,
                           Account.RefreshCallback listener) {
        this.task = task;
        this.postToList = postToList;
        this.index = index;
        this.force = force;
        this.listener = listener;
    }

    public void run() {
        // If the reference yields null, the run does nothing.
        MessageListFragment fragment = MessageListFragment.RefreshTask.getFragmentRef(this.task).get();
        if (fragment != null) {
            if (this.postToList) {
                ListView listView = fragment.listView;
                if (listView != null) {
                    // The return keeps the refresh from also running directly; with no list view,
                    // it falls back to an immediate refresh.
                    listView.post(new RefreshPostRunnable(this, fragment));
                    return;
                }
            }
            fragment.refreshMessages(this.index, this.force, this.listener);
        }
    }
}
