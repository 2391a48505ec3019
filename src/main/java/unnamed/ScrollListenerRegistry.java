/*
 * Implemented by a list view that forwards each scroll event to every listener added here.
 */
package unnamed;

import android.widget.AbsListView;

/**
 * A list that hands its scroll events on to any number of AbsListView scroll listeners.
 */
public interface ScrollListenerRegistry {
    void addAbsScrollListener(AbsListView.OnScrollListener listener);

    /** A null listener removes them all. */
    void removeAbsScrollListener(AbsListView.OnScrollListener listener);
}
