/*
 * Starts ActivityFolderExplorer over real folders in a TemporaryFolder, with its labels and paths
 * as extras. It checks the pager tabs, the folder list, moving into a folder and back, and the
 * Save result. Save returns the path in the result intent and adds it to a recent-choices set in
 * shared preferences. A LastPath that exists gets its own first tab, before the device tab.
 */
package com.belroria.blue.folderexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.FolderListFragment;
import unnamed.LastPathFragment;

/** Picking a folder in the folder explorer. */
@RunWith(RobolectricTestRunner.class)
public class FolderExplorerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The title, tab and button texts come in as extras, and theme names the style resource the
     * screen uses.
     */
    private ActivityFolderExplorer open(String lastPath, String startPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFolderExplorer.class)
                .putExtra("Title", "Save to").putExtra("HEADER_DEVICE", "Device").putExtra("SaveHere", "Save here")
                .putExtra("LastPath", lastPath).putExtra("StartPath", startPath).putExtra("theme", R.style.Theme_Blue);
        return Robolectric.buildActivity(ActivityFolderExplorer.class, intent).setup().get();
    }

    @Test
    public void thePickedFolderIsReturnedAndRemembered() throws Exception {
        File root = temp.newFolder("root");
        new File(root, "b").mkdir();
        new File(root, "a").mkdir();
        new File(root, "note.txt").createNewFile();
        ActivityFolderExplorer screen = open(null, root.getPath());
        assertEquals(1, screen.pagerAdapter.getCount());
        assertEquals("Device", screen.pagerAdapter.getPageTitle(0).toString());
        assertTrue(screen.pagerAdapter.getItem(0) instanceof FolderListFragment);

        ListView folders = (ListView) screen.findViewById(R.id.folder_browser_list);
        // Only the two folders are listed, not note.txt. They are sorted, so a is at 0 and b at 1
        // even though b was made first.
        assertEquals(2, folders.getAdapter().getCount());
        // Entering b shows its absolute path, and back then goes up to root instead of finishing
        // the screen.
        folders.performItemClick(null, 1, 1);
        assertEquals(new File(root, "b").getAbsolutePath(),
                ((TextView) screen.findViewById(R.id.folder_browser_path)).getText().toString());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // Position 0 is a again, so Save returns a's path.
        folders.performItemClick(null, 0, 0);
        screen.findViewById(R.id.folder_browser_save).performClick();

        String picked = new File(root, "a").getAbsolutePath();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(picked, shadowOf(screen).getResultIntent().getStringExtra("PATH"));
        // The picked path is stored in the recent-choices string set.
        assertTrue(screen.getSharedPreferences("FileExplorer_RecentChoises", 0)
                .getStringSet("FileExplorer_RecentChoises", null).contains(picked));
    }

    @Test
    public void anExistingLastPathGetsItsOwnFirstTab() throws Exception {
        File last = temp.newFolder("last");
        ActivityFolderExplorer screen = open(last.getPath(), null);
        assertEquals(2, screen.pagerAdapter.getCount());
        assertEquals(last.getPath(), screen.pagerAdapter.getPageTitle(0).toString());
        assertTrue(screen.pagerAdapter.getItem(0) instanceof LastPathFragment);
        // A LastPath that does not exist gives only the device tab.
        assertEquals(1, open(new File(last, "gone").getPath(), null).pagerAdapter.getCount());
    }
}
