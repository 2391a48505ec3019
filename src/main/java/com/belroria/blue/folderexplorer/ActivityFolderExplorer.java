/*
 * Folder picker screen whose labels, start and last paths, colors and theme all come from the
 * launching intent's extras. It shows a ViewPager with one to three tabs: the last-used path when
 * it still exists, the device folder list, and an external SD tab that appears only before KitKat
 * and only when a card directory is found. Tab fragments are cached in a FragmentHolder that is
 * filled as fragments attach and retained across configuration changes, so the pager reuses
 * instances. Back and home presses go first to the current tab's BackHandler. finishWithPath
 * returns the chosen path as the "PATH" extra and can add it to the recent choices in shared
 * preferences.
 */
package com.belroria.blue.folderexplorer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.belroria.blue.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.ExternalSdFragment;
import unnamed.FolderListFragment;
import unnamed.LastPathFragment;

public class ActivityFolderExplorer extends AppCompatActivity {

    public String title;
    public String deviceHeader;
    public String externalSdHeader;
    public String saveHereLabel;
    public String lastPath;
    public String startPath;

    public int iconColor;
    public int actionBarBgColor;

    public int listBackgroundRes;
    public int pagerTitleBackgroundRes;
    public int backgroundRes;
    public int tintColor;
    public int textColor;
    public int theme;
    public ViewPager pager;
    public FolderPagerAdapter pagerAdapter;

    public boolean darkTheme;

    public FragmentHolder fragmentHolder;

    /**
     * One cached instance per tab kind; it is returned from
     * onRetainCustomNonConfigurationInstance, so it outlives a rotation while the activity object
     * is recreated.
     */
    public class FragmentHolder {
        public FolderListFragment folderListFragment;
        public ExternalSdFragment secondaryFragment;
        public LastPathFragment deviceFragment;
    }

    /**
     * Every fragment the adapter returns is cast to this type, so each tab fragment must implement
     * it or a ClassCastException follows; returning false lets the activity finish.
     */
    public interface BackHandler {
        public boolean handleBackPressed();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Restored fragments can attach during super.onCreate, before onCreate reaches its own
        // holder setup, so the holder is created lazily here from the retained instance.
        if (fragmentHolder == null) {
            fragmentHolder = (FragmentHolder) getLastCustomNonConfigurationInstance();
            if (fragmentHolder == null)
                fragmentHolder = new FragmentHolder();
        }

        // Recording the attached instance lets getItem hand back this fragment instead of building
        // a second one for the same tab.
        if (fragment instanceof FolderListFragment) {
            fragmentHolder.folderListFragment = (FolderListFragment) fragment;
        } else if (fragment instanceof ExternalSdFragment) {
            fragmentHolder.secondaryFragment = (ExternalSdFragment) fragment;
        } else if (fragment instanceof LastPathFragment) {
            fragmentHolder.deviceFragment = (LastPathFragment) fragment;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return fragmentHolder;
    }

    @Override
    public void onBackPressed() {
        try {
            // The current pager index is mapped through getItem, which applies the same shift as
            // the tab titles; if the tab does not consume the press, the activity closes.
            if (!((BackHandler) pagerAdapter.getItem(pager.getCurrentItem())).handleBackPressed()) {
                finish();
            }
        } catch (IndexOutOfBoundsException e) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate because the theme id must be known first; the
        // launching intent has to carry extras here.
        Bundle extras = getIntent().getExtras();

        title = extras.getString("Title");
        deviceHeader = extras.getString("HEADER_DEVICE");
        extras.getString("HEADER_SUGGESTIONS");
        externalSdHeader = extras.getString("HEADER_EXTERNAL_SD");
        saveHereLabel = extras.getString("SaveHere");

        lastPath = extras.getString("LastPath");
        startPath = extras.getString("StartPath");

        iconColor = extras.getInt("IconColor");
        extras.getInt("ActionBarTextColor");
        actionBarBgColor = extras.getInt("ActionBarBGColor");
        textColor = extras.getInt("TextColor");
        theme = extras.getInt("theme");
        tintColor = extras.getInt("tintColor");
        darkTheme = extras.getBoolean("isDarkTheme", false);

        // setTheme is called before super.onCreate and setContentView so that the inflated views
        // pick up the theme.
        setTheme(theme);
        setTitle(title);
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(tintColor);
        }

        setContentView(R.layout.activity_folder_explorer);

        // Only resource ids are chosen here; they are resolved to colors after the pager and title
        // strip are found.
        if (darkTheme) {
            listBackgroundRes = R.color.folder_explorer_dark_list_bg;
            pagerTitleBackgroundRes = R.color.folder_explorer_dark_pager_title_bg;
            backgroundRes = R.color.folder_explorer_dark_bg;
        } else {
            listBackgroundRes = R.color.folder_explorer_light_list_bg;
            pagerTitleBackgroundRes = R.color.folder_explorer_light_pager_title_bg;
            backgroundRes = R.color.folder_explorer_light_bg;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(actionBarBgColor));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        // Both checks must run before the adapter is built, because getCount, getPageTitle and
        // getItem all branch on lastPath.
        validateLastPath();
        validateStartPath();

        // the external SD tab is only offered before KitKat
        boolean externalSdAvailable = false;
        // The scan runs on every version, but its result is used only below KitKat.
        File extSdCard = findExternalSdCard(new File("/storage"));
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT && extSdCard != null) {
            externalSdAvailable = true;
        }

        // On a fresh start there is no retained holder, so an empty one is created and getItem
        // builds fragments on demand.
        fragmentHolder = (FragmentHolder) getLastCustomNonConfigurationInstance();
        if (fragmentHolder == null) {
            fragmentHolder = new FragmentHolder();
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new FolderPagerAdapter(getSupportFragmentManager(), externalSdAvailable);
        pager.setAdapter(pagerAdapter);

        PagerTitleStrip pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        pagerTitleStrip.setTextColor(iconColor);
        pagerTitleStrip.setBackgroundColor(getResources().getColor(pagerTitleBackgroundRes));

        pager.setBackgroundColor(getResources().getColor(backgroundRes));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            getResources().getIdentifier("action_bar_title", "id", "android");
        }

        menu.findItem(android.R.id.title);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                boolean handled = false;
                try {
                    handled = ((BackHandler) pagerAdapter.getItem(pager.getCurrentItem())).handleBackPressed();
                } catch (IndexOutOfBoundsException e) {
                }

                if (!handled) {
                    finish();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A nonexistent path becomes null; a null path makes the File constructor throw
     * NullPointerException, which the catch turns into null too. A null lastPath removes the first
     * tab.
     */
    public final void validateLastPath() {
        try {
            if (!new File(lastPath).exists()) {
                lastPath = null;
            }
        } catch (Exception e) {
            lastPath = null;
        }

    }

    public final void validateStartPath() {
        try {
            if (!new File(startPath).exists()) {
                startPath = null;
            }
        } catch (Exception e) {
            startPath = null;
        }
    }

    public class FolderPagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles are captured once when the adapter is built and looked up by the shifted
         * position, so index 0 is read only when lastPath is set.
         */
        public final String[] tabTitles = {lastPath, deviceHeader, externalSdHeader};
        public boolean externalSdAvailable = false;

        public FolderPagerAdapter(FragmentManager fm, boolean externalSdAvailable) {
            super(fm);
            this.externalSdAvailable = externalSdAvailable;
        }

        @Override
        public int getCount() {
            // Example: an existing last path with no external SD gives 2 tabs, the last-path tab
            // and the device tab.
            if (lastPath != null) {
                return externalSdAvailable ? 3 : 2;
            } else {
                return externalSdAvailable ? 2 : 1;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (lastPath == null) {
                // Without a last path the pager's position 0 stands for index 1, the device tab;
                // this keeps indexes aligned with tabTitles and with getItem's cases.
                position++;
            }

            String subTitle = tabTitles[position];
            CharSequence charSequence = subTitle;
            SpannableString ss = new SpannableString(charSequence);

            // position was shifted above when there is no last path tab
            if (position == pager.getCurrentItem() + (lastPath == null ? 1 : 0)) {
                // Example: no last path, current item 0, asked for position 0: it was shifted to
                // 1, and 1 equals 0 + 1, so the device title is drawn bold.
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, subTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return ss;
        }

        @Override
        public Fragment getItem(int position) {
            if (lastPath == null) {
                // The same shift as in getPageTitle, so pager position 0 yields the folder list
                // when there is no last-path tab.
                position++;
            }

            Fragment fragment;

            switch (position) {
                case 0:
                    if (fragmentHolder.deviceFragment == null) {
                        fragmentHolder.deviceFragment = new LastPathFragment();
                    }
                    fragment = fragmentHolder.deviceFragment;
                    break;
                case 1:
                    if (fragmentHolder.folderListFragment == null) {
                        fragmentHolder.folderListFragment = new FolderListFragment();
                        // startPath is handed over only when the fragment is first created; a
                        // reused or retained fragment keeps the value it got then.
                        fragmentHolder.folderListFragment.startPath = startPath;
                    }
                    fragment = fragmentHolder.folderListFragment;
                    break;
                case 2:
                    if (fragmentHolder.secondaryFragment == null) {
                        fragmentHolder.secondaryFragment = new ExternalSdFragment();
                    }
                    fragment = fragmentHolder.secondaryFragment;
                    break;
                // Any position beyond 2 falls back to the device folder list fragment.
                default:
                    if (fragmentHolder.folderListFragment == null) {
                        fragmentHolder.folderListFragment = new FolderListFragment();
                        fragmentHolder.folderListFragment.startPath = startPath;
                    }
                    fragment = fragmentHolder.folderListFragment;
            }
            return fragment;
        }
    }

    /**
     * Returns RESULT_OK with the path under the "PATH" extra; when saveRecentChoice is true the
     * path is written to the recent choices first.
     */
    public void finishWithPath(String path, boolean saveRecentChoice) {

        //Save the recent choice
        if (saveRecentChoice) {
            saveRecentChoice(path);
        }

        Bundle bundle = new Bundle();
        bundle.putString("PATH", path);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Returns the first directory under parent whose lowercase name contains "external", "extsd"
     * or "sdcard", that can be listed, and whose listing differs from primary external storage. If
     * parent cannot be listed, the root directory is searched instead. Returns null when nothing
     * matches or when parent is null.
     */
    public File findExternalSdCard(File parent) {
        File extSdCard = null;
        // Comparing listings with this directory keeps a path that only mirrors primary storage
        // from being taken as a separate card.
        File externalFilesDir = Environment.getExternalStorageDirectory();

        if (parent != null) {
            String[] listStorageDirs = parent.list();
            if (listStorageDirs == null) {
                // Try another way
                parent = new File("/");
                listStorageDirs = parent.list();
                if (listStorageDirs == null) {
                    return extSdCard;
                } else {
                    for (String newStD : listStorageDirs) {

                        File tmpAddFile = new File(parent, newStD);
                        if (tmpAddFile.isDirectory()) {
                            // Locale.US keeps the lowercasing independent of the device locale, so
                            // the name matching behaves the same everywhere.
                            if (newStD.toLowerCase(Locale.US).contains("external") || newStD.toLowerCase(Locale.US).contains("extsd") || newStD.toLowerCase(Locale.US).contains("sdcard")) {
                                String[] internalFiles = tmpAddFile.list();
                                if (internalFiles != null) {
                                    if (!Arrays.deepEquals(externalFilesDir.list(), tmpAddFile.list())) {
                                        return tmpAddFile;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A matching directory that cannot be listed, or that mirrors primary storage, is
                // skipped and the search goes on.
                for (String storageDirName : parent.list()) {
                    File tmpAddFile = new File(parent, storageDirName);
                    if (tmpAddFile.isDirectory() && (storageDirName.toLowerCase(Locale.US).contains("external") || storageDirName.toLowerCase(Locale.US).contains("extsd") || storageDirName.toLowerCase(Locale.US).contains("sdcard"))) {
                        String[] internalFiles = tmpAddFile.list();
                        if (internalFiles == null) {
                            continue;
                        } else if (!Arrays.deepEquals(externalFilesDir.list(), tmpAddFile.list())) {
                            return tmpAddFile;
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        return extSdCard;

    }

    /**
     * Saves the choice for later
     *
     * @param path The chosen path
     */
    public final void saveRecentChoice(String path) {
        // The same string names both the preferences file and the key of the stored string set.
        final SharedPreferences prefs = getSharedPreferences("FileExplorer_RecentChoises", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = prefs.edit();

        Set<String> savedSets = prefs.getStringSet("FileExplorer_RecentChoises", null);
        if (savedSets == null) {
            savedSets = new HashSet<>();
        } else {
            // the set returned by the preferences must not be modified in place
            savedSets = new HashSet<>(savedSets);
        }

        // Removing and then inserting at index 0 moves an existing path to the front rather than
        // listing it twice.
        List<String> list = new ArrayList<>(savedSets);
        list.remove(path);
        list.add(0, path);
        savedSets.clear();
        for (String item : list) {
            savedSets.add(item);
        }

        // Sets of fewer than four entries are padded. Example: one saved path gives size 1, so i
        // runs from 0 to 4 and adds "null0" to "null4", leaving six entries; from size 3 it adds
        // "null2" to "null4", again six.
        if (savedSets.size() < 4) {
            for (int i = savedSets.size() - 1; i < 5; i++) {
                savedSets.add("null" + i);
            }
        }

        ed.putStringSet("FileExplorer_RecentChoises", savedSets);
        // commit writes synchronously before finishWithPath sets the result and finishes.
        ed.commit();
    }
}
