/*
 * Robolectric tests build the two generic host screens, one with tabs and one holding a single
 * fragment, from their intent helpers. They check what the screens show, how sticky EventBus
 * refresh events reach the hosted PageFragment, and how OnceMenu is offered back presses and menu
 * items before the screen acts on them. PageFragment counts refreshes in a static field and
 * records request codes per instance, while OnceMenu records items in a static list. Tests reset
 * these shared statics before asserting on them, and two tests recreate the activity to check that
 * restored fragments keep their own arguments and results.
 */
package com.belroria.blue.activity.GenericActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity.GenericFragmentActivity.GenericFragmentActivity;
import com.belroria.blue.activity.GenericActivity.GenericTabActivity.GenericTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FragmentRefreshEvent;
import unnamed.MenuHandler;
import unnamed.RefreshableFragment;
import unnamed.TabInfo;
import unnamed.TabRefreshEvent;
import unnamed.TabRefreshFragment;

import de.greenrobot.event.EventBus;

/** The generic screens that host the fragments and the menu handler they are given. */
@RunWith(RobolectricTestRunner.class)
public class GenericHostsTest {

    /**
     * The hosted page for both screens; it answers both refresh interfaces by bumping the same
     * counter, so a test only sees how many refreshes arrived in total, not which kind.
     */
    public static class PageFragment extends Fragment implements TabRefreshFragment, RefreshableFragment {
        /**
         * Static so every page adds to one count across instances and tests; each test that reads
         * it sets it to 0 first.
         */
        static int refreshes;
        /**
         * Kept per instance, so after recreation the test can tell whether results reached the one
         * fragment it looked up.
         */
        final List<Integer> results = new ArrayList<Integer>();

        @Override
        public void onTabRefresh() {
            refreshes++;
        }

        @Override
        public void onRefreshEvent() {
            refreshes++;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode);
        }
    }

    /** Takes back once, then lets it through; records the items it was offered. */
    public static class OnceMenu extends MenuHandler {
        /**
         * Static so the test can read what was offered whichever handler instance the screen ends
         * up calling; tests clear it before the presses they count.
         */
        public static final List<Integer> offered = new ArrayList<Integer>();

        public OnceMenu() {
            super(0);
        }

        @Override
        public boolean onItemSelected(MenuItem item) {
            offered.add(item.getItemId());
            // True only when this is the first item since the last clear: the first call leaves
            // size 1 and consumes, the second leaves size 2 and passes the item on.
            return offered.size() == 1;
        }
    }

    /**
     * Tags a fragment's arguments under "value" so a test can read back which tab or host setup a
     * fragment came from.
     */
    private static Bundle args(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        return bundle;
    }

    /**
     * Both tabs use the same fragment class and differ only in their arguments, which is what lets
     * the recreation test tell them apart.
     */
    private static Intent twoTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        tabs.add(new TabInfo("Inbox", PageFragment.class, args("first")));
        tabs.add(new TabInfo("Sent", PageFragment.class, args("second")));
        return GenericTabActivity.createIntent(RuntimeEnvironment.getApplication(), tabs, "Mail", "two tabs",
                new OnceMenu(), false);
    }

    @Test
    public void tabsShowTheirFragmentsAndBackGoesThroughTheMenuHandler() {
        PageFragment.refreshes = 0;
        // Posted sticky before the build so the refresh is waiting when the pages start; it is
        // removed right after so it cannot reach later tests.
        EventBus.getDefault().postSticky(new TabRefreshEvent());
        GenericTabActivity screen = Robolectric.buildActivity(GenericTabActivity.class, twoTabs()).setup().get();
        EventBus.getDefault().removeAllStickyEvents();
        // Two tabs are declared, yet the test expects exactly one refresh in total.
        assertEquals(1, PageFragment.refreshes);

        assertEquals("Mail", screen.getSupportActionBar().getTitle().toString());
        assertEquals(2, screen.getSupportActionBar().getTabCount());
        assertEquals("Sent", screen.pagerAdapter.getPageTitle(1).toString());
        List<Fragment> pages = screen.getAdapterFragments();
        assertEquals("second", pages.get(1).getArguments().getString("value"));
        assertTrue(pages.get(0).isAdded());

        // Selecting tab 1 in the action bar only takes effect on the pager once the main looper
        // has run its posted work.
        screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.pager.getCurrentItem());

        OnceMenu.offered.clear();
        // The first back press is offered to OnceMenu as the home item and consumed, so the screen
        // stays open; the second is passed on and the screen finishes.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(2, OnceMenu.offered.size());
        assertEquals(android.R.id.home, (int) OnceMenu.offered.get(0));
    }

    @Test
    public void afterRecreationTabsOfOneClassKeepTheirOwnFragments() {
        // recreate() tears the activity down and rebuilds it from saved state; with two pages of
        // one class, each must still come back with its own arguments.
        GenericTabActivity screen = Robolectric.buildActivity(GenericTabActivity.class, twoTabs()).setup().recreate().get();
        List<Fragment> pages = screen.getAdapterFragments();
        assertEquals("first", pages.get(0).getArguments().getString("value"));
        assertEquals("second", pages.get(1).getArguments().getString("value"));
    }

    /**
     * Hosts one PageFragment with arguments "given", a title, a subtitle and a fresh OnceMenu;
     * setup() takes the activity through to resumed.
     */
    private static ActivityController<GenericFragmentActivity> host() {
        Intent intent = GenericFragmentActivity.createIntentWithTitle(args("given"), RuntimeEnvironment.getApplication(),
                PageFragment.class, true, "Settings", "of the app", new OnceMenu(), false);
        return Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup();
    }

    @Test
    public void theFragmentIsShownAndTheMenuHandlerIsOfferedItemsFirst() {
        PageFragment.refreshes = 0;
        // Unlike the tab test, nothing here removes the sticky event; the assertion further down
        // expects the screen to have removed it.
        EventBus.getDefault().postSticky(new FragmentRefreshEvent());
        GenericFragmentActivity screen = host().get();
        PageFragment fragment = (PageFragment) screen.getSupportFragmentManager().findFragmentById(R.id.root);
        assertSame(fragment, screen.getFragment());
        assertEquals("given", fragment.getArguments().getString("value"));
        assertEquals("Settings", screen.getSupportActionBar().getTitle().toString());
        assertEquals("of the app", screen.getSupportActionBar().getSubtitle().toString());
        assertEquals(1, PageFragment.refreshes);
        assertNull(EventBus.getDefault().getStickyEvent(FragmentRefreshEvent.class));

        OnceMenu.offered.clear();
        // Item 7 is the first offered since the clear, so OnceMenu consumes it and the screen
        // reports true; item 8 is passed on and the screen reports false.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(7)));
        assertFalse(screen.onOptionsItemSelected(new RoboMenuItem(8)));
        assertEquals(2, OnceMenu.offered.size());
        // With OnceMenu now returning false for everything, back is not held and the screen
        // finishes.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterRecreationTheOneFragmentGetsResultsAndBroadcasts() {
        ActivityController<GenericFragmentActivity> controller = host().recreate();
        GenericFragmentActivity screen = controller.get();
        // A single fragment in the manager after recreation shows the restored one was reused
        // rather than a second one added.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        PageFragment fragment = (PageFragment) screen.getFragment();
        assertSame(fragment, screen.getSupportFragmentManager().findFragmentById(R.id.root));

        // Both calls carry request code 2222; the expected list shows they reach the fragment
        // whether the result code is canceled or OK.
        screen.onActivityResult(2222, android.app.Activity.RESULT_CANCELED, null);
        screen.onActivityResult(2222, android.app.Activity.RESULT_OK, null);
        // The broadcast is delivered synchronously, and the fragment is expected to record request
        // code 1 for it, giving [2222, 2222, 1].
        LocalBroadcastManager.getInstance(screen).sendBroadcastSync(new Intent(GenericFragmentActivity.ACTION_RESULT));
        assertEquals(Arrays.asList(2222, 2222, 1), fragment.results);
    }
}
