/*
 * Declares how scroll listeners are added and removed. Each implementation decides how it handles
 * duplicate listeners or removing one that was never added.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * A list that hands its scroll-state changes on to any number of RecyclerView scroll listeners.
 */
public interface MultiScrollListenerHost {
    void addRecyclerScrollListener(RecyclerView.OnScrollListener listener);

    void removeRecyclerScrollListener(RecyclerView.OnScrollListener listener);
}
