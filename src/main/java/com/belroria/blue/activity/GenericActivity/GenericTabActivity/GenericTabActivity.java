/*
 * Shows fragments as swipeable pages with matching action-bar tabs. createIntent flattens a
 * TabInfo list into extras keyed by tab title, and onCreate rebuilds the list with loadTabs before
 * setupTabs builds the tabs and pager adapter. Tab selection moves the pager and page swipes
 * select the tab, keeping both in step by position. On re-creation the fragment manager's existing
 * fragments are gathered first so the adapter reuses them instead of duplicating them. Menu items
 * go to the handler and then to every page fragment, and TabRefreshEvents reach the first
 * refreshable page while the activity is started.
 */
package com.belroria.blue.activity.GenericActivity.GenericTabActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

import unnamed.TabRefreshFragment;
import unnamed.TabInfo;
import unnamed.TabRefreshEvent;
import unnamed.BackMenuItem;
import unnamed.MenuHandler;

/**
 * An activity that handles tabs for the user. Just load up an array of Tabs using TabInfo objects that include the Fragment class to use
 */
public class GenericTabActivity extends BlueActivity {

    /**
     * Rebuilt from extras by loadTabs; its order fixes both tab positions and pager page indexes.
     */
    public ArrayList<TabInfo> tabs;
    public ViewPager pager;
    public TabFragmentAdapter pagerAdapter;
    public MenuHandler menu;
    /**
     * Set only on re-creation. A null value tells the adapter to build every page fresh.
     */
    public List<Fragment> fragments;

    public static Intent createIntent(Context inActivity, ArrayList<TabInfo> tabs, String title, String subtitle, MenuHandler menu, boolean smallThinTitle) {

        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("subtitle", subtitle);
        data.putSerializable("menu", menu);

        //add all our data
        String[] tabTitles = new String[tabs.size()];
        // Keys are tab titles, so titles must be unique. With two tabs titled "News", the second's
        // entries overwrite the first's and "News" appears twice in "keys", so loadTabs adds the
        // second tab twice.
        for (int i = 0; i < tabs.size(); ++i) {
            TabInfo tab = tabs.get(i);
            String key = tab.getTitle();

            // The tab bundle is stored under its own key and reattached by loadTabs through
            // setBundle.
            data.putBundle(key + "_bundle", tab.getBundle());
            data.putSerializable(key + "_tab_data", tab);
            tabTitles[i] = key;
        }

        // The keys array is what preserves tab order across the intent.
        data.putStringArray("keys", tabTitles);
        data.putBoolean("small_title", smallThinTitle);

        Intent i = new Intent(inActivity, GenericTabActivity.class);
        i.putExtras(data);
        return i;
    }

    public List<Fragment> getAdapterFragments() {
        return pagerAdapter.getFragments();
    }

    /**
     * Requires extras written by createIntent; tabs come back in the order of the "keys" array.
     */
    public final void loadTabs() {

        tabs = new ArrayList<TabInfo>();

        Bundle bundle = getIntent().getExtras();
        String[] keys = bundle.getStringArray("keys");
        for (String key : keys) {
            TabInfo tabInfo = (TabInfo) bundle.getSerializable(key + "_tab_data");
            tabInfo.setBundle(bundle.getBundle(key + "_bundle"));
            tabs.add(tabInfo);
        }
    }

    /**
     * Needs tabs loaded and pager found first, because the adapter constructor reads tabs.
     */
    public final void setupTabs() {
        final ActionBar bar = getSupportActionBar();

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // Tab position equals page index because tabs and adapter fragments are both added
                // in the order of the tabs list.
                GenericTabActivity.this.pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }
        };

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        for (TabInfo tab : tabs) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setTextSize(16);
            textView.setTextColor(Blue.getActionBarTextColor(this));
            textView.setText(tab.getTitle());
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(null, Typeface.BOLD);

            ActionBar.Tab actionBarTab = bar.newTab();
            actionBarTab.setCustomView(textView);
            actionBarTab.setTabListener(tabListener);
            bar.addTab(actionBarTab);
        }

        // Colours the stacked row that holds the tabs when they sit below the bar.
        bar.setStackedBackgroundDrawable(new ColorDrawable(Blue.getActionbarColor(this)));
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back follows the menu-item path. Unless the handler or some fragment claims the item,
        // onOptionsItemSelected finishes the activity.
        onOptionsItemSelected(new BackMenuItem());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a change to landscape re-runs disableEmbeddedTabs, so the tabs stay in their own
        // row.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            disableEmbeddedTabs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Collected before setupTabs because the adapter constructor reads this list through
        // getFragmentList.
        if (savedInstanceState != null) {
            fragments = getSupportFragmentManager().getFragments();
        }

        setContentView(R.layout.generic_tab_activity);
        pager = (ViewPager) findViewById(R.id.pager);

        Bundle data = getIntent().getExtras();
        final String title = data.getString("title", null);
        final String subtitle = data.getString("subtitle", null);
        this.menu = (MenuHandler) data.getSerializable("menu");

        if (this.menu != null) {
            this.menu.attach(this);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With small_title, a custom bold TextView replaces the title, and the subtitle is not
        // shown.
        if (data.getBoolean("small_title")) {
            TextView titleView = new TextView(this);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleView.setTextColor(Blue.getActionBarTextColor(this));
            titleView.setTextSize(14);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setText(title);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(titleView);
        } else {
            if (title != null) {
                getSupportActionBar().setTitle(title);
            }
            if (subtitle != null) {
                getSupportActionBar().setSubtitle(subtitle);
            }
        }

        //set up all our tabs
        loadTabs();

        // Must follow loadTabs, since both the tab loop and the adapter iterate over tabs.
        setupTabs();

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Keeps the selected tab in step with swipes and tells the handler which page is
                // now showing.
                getSupportActionBar().setSelectedNavigationItem(i);
                if (menu != null) {
                    menu.onPageSelected(i);
                }
            }
        });

        //hack
        this.disableEmbeddedTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.menu != null) {
            this.menu.onCreateMenu(getMenuInflater(), menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    public void onEvent(TabRefreshEvent intent) {
        if (pagerAdapter != null && pagerAdapter.fragments != null) {
            for (Fragment fragment : pagerAdapter.fragments) {
                // Only the first refreshable page, in tab order, is refreshed. The sticky event is
                // not removed, so each onStart refreshes again while it remains sticky.
                if (fragment instanceof TabRefreshFragment) {
                    ((TabRefreshFragment) fragment).onTabRefresh();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        boolean closeActivity = true;

        if (menu != null) {
            handled = menu.onItemSelected(item);
        }

        // Every fragment is asked, not just the first. With pages A and B, where A declines and B
        // returns true, the activity stays open and super's answer is returned.
        if (!handled) {
            for (Fragment fragment : pagerAdapter.fragments) {
                if (fragment.onOptionsItemSelected(item)) {
                    closeActivity = false;
                }
            }

            if (closeActivity) {
                finish();
            }

            return super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-aligns the pager with the selected tab each time the activity resumes.
        pager.setCurrentItem(getSupportActionBar().getSelectedTab().getPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        //listen for onEvent
        EventBus event = EventBus.getDefault();
        event.register(this);

        //check to see if we have a sticky event to process
        TabRefreshEvent sticky = event.getStickyEvent(TabRefreshEvent.class);
        if (sticky != null) {
            onEvent(sticky);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        //stop listening
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses reflection to clear the support action bar's mHasEmbeddedTabs field and call
     * setHasEmbeddedTabs(false), keeping the tabs out of the bar. Any reflective failure is
     * swallowed and the layout is left unchanged.
     */
    public final void disableEmbeddedTabs() {
        try {
            Class<?> c = getSupportActionBar().getClass();
            Field f = c.getDeclaredField("mHasEmbeddedTabs");
            f.setAccessible(true);
            f.set(getSupportActionBar(), false);

            Method m = c.getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            m.setAccessible(true);
            m.invoke(getSupportActionBar(), false);

            f.getBoolean(getActionBar());
        } catch (Exception e) {

        }
    }

    /**
     * Static accessor the inner adapter uses to reach the restored fragment list.
     */
    public static List<Fragment> getFragmentList(GenericTabActivity activity) {
        return activity.fragments;
    }

    /**
     * A quick tab fragment adaptor to use the tabs
     */
    public class TabFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Kept index-aligned with tabs; getItem reads it by page position.
         */
        public List<Fragment> fragments = new ArrayList<Fragment>();

        /**
         * When restored fragments exist, one of the same class that no earlier tab has taken is
         * reused, so two tabs sharing a fragment class each get their own. The new instance is
         * made only for the class comparison.
         */
        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);

            for (TabInfo tab : tabs) {
                Fragment fragment = null;
                try {
                    if (getFragmentList(GenericTabActivity.this) != null) {
                        // This instance is made only to compare classes and is then dropped.
                        Fragment instFrag = (Fragment) tab.getFragmentClass().newInstance();

                        for (Fragment f : getFragmentList(GenericTabActivity.this)) {
                            // Skips null slots and fragments an earlier tab has already claimed.
                            if (f == null || fragments.contains(f)) continue;
                            if (f.getClass().equals(instFrag.getClass())) {
                                fragment = f;
                                break;
                            }
                        }
                    }

                    if (fragment == null) {
                        // A fresh fragment gets the tab's bundle and is retained across
                        // configuration changes; a reused one keeps its restored arguments.
                        fragment = (Fragment) tab.getFragmentClass().newInstance();
                        fragment.setArguments(tab.getBundle());
                        fragment.setRetainInstance(true);
                    }

                    // When instantiation throws, no fragment is added for that tab.
                    fragments.add(fragment);
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }

        @Override
        public int getCount() {
            // The count follows tabs, while getItem indexes fragments, so the two lists must stay the
            // same length.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. FragmentPagerAdapter calls this only for positions it
            // has not already found in the fragment manager.
            return fragments.get(position);
        }

        public List<Fragment> getFragments() {
            return fragments;
        }
    }
}
