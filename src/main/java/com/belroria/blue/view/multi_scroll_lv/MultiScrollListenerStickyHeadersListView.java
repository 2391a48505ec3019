/*
 * Lets several scroll listeners watch one sticky-header list view, which itself accepts only one.
 * Each constructor installs a single dispatcher through setOnScrollListener, and that dispatcher
 * forwards every callback to the listeners held in two public lists. The add and remove methods
 * change those lists. AbsListView listeners get both state changes and scroll positions.
 * RecyclerView listeners get only state changes.
 */
package com.belroria.blue.view.multi_scroll_lv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import unnamed.MultiScrollListenerHost;
import unnamed.ScrollListenerRegistry;

public class MultiScrollListenerStickyHeadersListView extends StickyListHeadersListView implements MultiScrollListenerHost, ScrollListenerRegistry {

    /**
     * Listeners are called in the order they were added. A listener added twice is called twice,
     * and one remove call takes out only its first copy.
     */
    public List<RecyclerView.OnScrollListener> recyclerScrollListeners = new ArrayList<>();
    public List<AbsListView.OnScrollListener> absScrollListeners = new ArrayList<>();

    public MultiScrollListenerStickyHeadersListView(Context context) {
        super(context);
        installScrollDispatcher();
    }

    public MultiScrollListenerStickyHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScrollDispatcher();
    }

    public MultiScrollListenerStickyHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installScrollDispatcher();
    }

    /**
     * Every constructor calls this, so dispatching works before any listener is added. The
     * dispatcher fills the view's own scroll-listener slot, so further listeners belong in the
     * lists through the add methods.
     */
    public final void installScrollDispatcher(){
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for(AbsListView.OnScrollListener onScrollListener : absScrollListeners){
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
                for(RecyclerView.OnScrollListener onScrollListener : recyclerScrollListeners){
                    // There is no RecyclerView here, so the first argument is always null and
                    // listeners in this list must not rely on it.
                    onScrollListener.onScrollStateChanged(null,scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for(AbsListView.OnScrollListener onScrollListener : absScrollListeners){
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void removeRecyclerScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerScrollListeners.remove(listener);
    }

    @Override
    public void addRecyclerScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerScrollListeners.add(listener);
    }

    @Override
    public void removeAbsScrollListener(AbsListView.OnScrollListener listener) {
        // A null argument clears every AbsListView listener rather than removing a single one.
        if(listener != null){
            absScrollListeners.remove(listener);
        }else {
            absScrollListeners.clear();
        }
    }

    @Override
    public void addAbsScrollListener(AbsListView.OnScrollListener listener) {
        absScrollListeners.add(listener);
    }

}
