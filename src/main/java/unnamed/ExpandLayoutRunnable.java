/*
 * Returns a cluster row to its closed state after a collapse. The expand view and any toggle view
 * get the fragment's stored collapsed height, and the row is marked not opened.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class ExpandLayoutRunnable implements Runnable {

    // Constructor
    public final ConversationObserver observer;
    public ExpandLayoutRunnable(ConversationObserver observer) { this.observer = observer; }

    @Override public void run() {
        // Update layout
        ViewGroup.LayoutParams layoutParams = observer.loadTask.item.expandView.getLayoutParams();
        // The height is the value the fragment recorded on first expansion, not one computed from
        // the current views.
        layoutParams.height = MessageListFragment.getCollapsedHeight(observer.loadTask.fragment);
        observer.loadTask.item.expandView.setLayoutParams(layoutParams);

        // Update toggle
        View toggleView = observer.loadTask.item.toggle.toggleView;
        if (toggleView != null) {
            ViewGroup.LayoutParams recyclerLayoutParams = toggleView.getLayoutParams();
            recyclerLayoutParams.height = MessageListFragment.getCollapsedHeight(observer.loadTask.fragment);
            toggleView.setLayoutParams(recyclerLayoutParams);
        }

        // Set toggle to closed
        observer.loadTask.item.isOpened = false;
    }
}
