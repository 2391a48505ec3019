/*
 * Robolectric tests drive two kinds of custom list view through the main looper and compare every
 * callback, in order, against the shared events list. The first test sends raw touch events to a
 * list whose scrolling is disabled. It checks that a finger moving off the pressed row gives no
 * click, and that a plain tap gives exactly one. The second test registers one AbsListView
 * listener and one RecyclerView listener on both multi-listener lists. It flings both lists and
 * checks which scroll states reach which listener, before and after listeners are removed.
 */
package com.belroria.blue.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belroria.accounts_info_screen.AccountInfoHelpers.ScrollDisabledListView;
import com.belroria.blue.view.multi_scroll_lv.MultiScrollListenerStickyHeadersListView;
import com.belroria.blue.view.multi_scroll_lv.MultiScrollListenersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.MultiScrollListenerHost;
import unnamed.ScrollListenerRegistry;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    /**
     * A resumed activity gives the lists a window so they can lay out rows. JUnit builds a fresh
     * instance for each test, so each test gets its own activity and an empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Down time and event time are both the current uptime and x is fixed at 10. Idling the looper
     * for a simulated second lets the list's posted press, click and unpress callbacks run before
     * the caller asserts.
     */
    private void touch(ListView list, int action, int y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void scrollDisabledListClicksOnceOnTheRowPressedAndNotWhenTheFingerMovesOff() {
        ScrollDisabledListView list = new ScrollDisabledListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        list.setOnItemClickListener((parent, view, position, id) -> events.add("click " + position));
        // The add call returns true, so "&& false" makes the listener always return false; it logs
        // the masked action without consuming the event, and the list still handles it.
        list.setOnTouchListener((view, event) -> events.add("touch " + event.getActionMasked()) && false);
        activity.setContentView(list);
        // Layout only runs once the looper idles; until then the list has no child rows and
        // getChildAt(0) would be null.
        shadowOf(Looper.getMainLooper()).idle();
        int rowHeight = list.getChildAt(0).getHeight();

        // Down lands mid-row 0, the move jumps to y = 2 × rowHeight and the up lands on row 1. The
        // only expected record is "touch 0" (ACTION_DOWN), with no click, and the list must not be
        // left pressed.
        touch(list, MotionEvent.ACTION_DOWN, rowHeight / 2);
        // The move is dispatched without idling and with zero times; the list must still report it
        // as consumed.
        assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, rowHeight * 2, 0)));
        touch(list, MotionEvent.ACTION_UP, rowHeight * 3 / 2);
        assertEquals(List.of("touch 0"), events);
        assertFalse(list.isPressed());

        // Down and up on the same row log ACTION_DOWN (0) and ACTION_UP (1), then exactly one
        // click on position 0.
        touch(list, MotionEvent.ACTION_DOWN, rowHeight / 2);
        touch(list, MotionEvent.ACTION_UP, rowHeight / 2);
        assertEquals(List.of("touch 0", "touch 0", "touch 1", "click 0"), events);
    }

    @Test
    public void multiListenerListsHandScrollStatesToEveryListener() {
        MultiScrollListenersListView plain = new MultiScrollListenersListView(activity);
        MultiScrollListenerStickyHeadersListView sticky = new MultiScrollListenerStickyHeadersListView(activity);
        // Only state changes are logged; onScroll stays empty so the event list holds nothing but
        // state transitions.
        AbsListView.OnScrollListener absListener = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
                events.add("abs " + state);
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
        RecyclerView.OnScrollListener recyclerListener = new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView view, int state) {
                // The lists are not RecyclerViews, and the test requires them to pass a null view
                // to the RecyclerView listener.
                assertNull(view);
                events.add("recycler " + state);
            }
        };
        // Each list is registered through both registry interfaces by casting, so the same two
        // listener objects serve both lists.
        for (Object list : new Object[] {plain, sticky}) {
            ((ScrollListenerRegistry) list).addAbsScrollListener(absListener);
            ((MultiScrollListenerHost) list).addRecyclerScrollListener(recyclerListener);
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(plain);
        layout.addView(sticky);
        activity.setContentView(layout);
        // The sticky-headers list is flung through its wrapped ListView, not through the outer
        // view.
        ListView[] lists = {plain, sticky.getWrappedList()};
        for (ListView list : lists) {
            // Each fling must report state 2 at once, first to the AbsListView listener and then
            // to the RecyclerView listener: plain list first, then sticky.
            list.fling(1000);
        }
        assertEquals(List.of("abs 2", "recycler 2", "abs 2", "recycler 2"), events);

        events.clear();
        // After five simulated seconds both flings settle at state 0. The expected list shows the
        // plain list reporting only to its RecyclerView listener after
        // removeAbsScrollListener(null). It shows the sticky list reporting only to its
        // AbsListView listener.
        plain.removeAbsScrollListener(null);
        sticky.removeRecyclerScrollListener(recyclerListener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("recycler 0", "abs 0"), events);
    }
}
