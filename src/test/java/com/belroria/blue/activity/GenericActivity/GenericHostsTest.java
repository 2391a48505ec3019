package com.belroria.blue.activity.GenericActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.belroria.blue.activity.GenericActivity.GenericTabActivity.GenericTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.MenuHandler;
import unnamed.TabInfo;
import unnamed.TabRefreshEvent;
import unnamed.TabRefreshFragment;

import de.greenrobot.event.EventBus;

/** The generic screens that host the fragments and the menu handler they are given. */
@RunWith(RobolectricTestRunner.class)
public class GenericHostsTest {

    public static class PageFragment extends Fragment implements TabRefreshFragment {
        static int refreshes;

        @Override
        public void onTabRefresh() {
            refreshes++;
        }
    }

    /** Takes back once, then lets it through; records the items it was offered. */
    public static class OnceMenu extends MenuHandler {
        public static final List<Integer> offered = new ArrayList<Integer>();

        public OnceMenu() {
            super(0);
        }

        @Override
        public boolean onItemSelected(MenuItem item) {
            offered.add(item.getItemId());
            return offered.size() == 1;
        }
    }

    private static Bundle args(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        return bundle;
    }

    @Test
    public void tabsShowTheirFragmentsAndBackGoesThroughTheMenuHandler() {
        ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        tabs.add(new TabInfo("Inbox", PageFragment.class, args("first")));
        tabs.add(new TabInfo("Sent", PageFragment.class, args("second")));
        Intent intent = GenericTabActivity.createIntent(RuntimeEnvironment.getApplication(), tabs, "Mail", "two tabs",
                new OnceMenu(), false);
        PageFragment.refreshes = 0;
        EventBus.getDefault().postSticky(new TabRefreshEvent());
        GenericTabActivity screen = Robolectric.buildActivity(GenericTabActivity.class, intent).setup().get();
        EventBus.getDefault().removeAllStickyEvents();
        assertEquals(1, PageFragment.refreshes);

        assertEquals("Mail", screen.getSupportActionBar().getTitle().toString());
        assertEquals(2, screen.getSupportActionBar().getTabCount());
        assertEquals("Sent", screen.pagerAdapter.getPageTitle(1).toString());
        List<Fragment> pages = screen.getAdapterFragments();
        assertEquals("second", pages.get(1).getArguments().getString("value"));
        assertTrue(pages.get(0).isAdded());

        screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.pager.getCurrentItem());

        OnceMenu.offered.clear();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(2, OnceMenu.offered.size());
        assertEquals(android.R.id.home, (int) OnceMenu.offered.get(0));
    }
}
