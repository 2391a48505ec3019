/*
 * Exercises the swipe settings screen. Its sections list opens an editor for one swipe direction
 * or for the email bar, and the fragment back stack links the two. Edits reach the Blue settings
 * at once and are also written to shared preferences, so the first test polls for the key. Back
 * from an editor returns to the sections, and back from the sections finishes with RESULT_OK.
 */
package com.belroria.blue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.belroria.blue.Blue;
import com.belroria.blue.Blue.SwipeMenuAction;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The swipe and quick-action settings: the list of sections and the editor of each. */
@RunWith(RobolectricTestRunner.class)
public class SwipeSettingsTest {

    /**
     * Runs tasks posted to the main looper, such as the fragment transactions that clicks and back
     * presses start.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReorderedSwipeListIsSavedAndReported() throws Exception {
        ActivityController<SwipeMenuReorderActivity> controller = Robolectric.buildActivity(SwipeMenuReorderActivity.class).setup();
        SwipeMenuReorderActivity screen = controller.get();
        screen.findViewById(R.id.swipe_reorder_configure_right_btn).performClick();
        idle();
        assertEquals("Swipe right actions", screen.getSupportActionBar().getTitle().toString());

        ListView chosen = (ListView) screen.findViewById(R.id.swipe_editor_selected);
        // Tapping the third entry of the selected list edits the right-swipe actions; the outcome
        // is checked below against both the Blue setting and the saved preference.
        chosen.performItemClick(null, 2, 2);
        screen.onBackPressed();
        idle();
        assertEquals("Swipe and quick actions", screen.getSupportActionBar().getTitle().toString());
        screen.onBackPressed();
        // Pausing and stopping gives the activity its lifecycle callbacks before the preference is
        // read.
        controller.pause().stop();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(SwipeMenuAction.LATER_OPTIONS, SwipeMenuAction.DELETE, SwipeMenuAction.DONE,
                SwipeMenuAction.REPLY_ALL), Blue.getRightSwipeActions());
        SharedPreferences prefs = BluePreferences.getPreferences(screen).getSharedPreferences();
        // Polls up to 100 times, 20 ms apart, so for about two seconds at most, because the write
        // may land after this thread moves on. If it never lands, the assert below sees null and
        // fails.
        for (int i = 0; i < 100 && !prefs.contains("rightSwipeActions"); i++) {
            Thread.sleep(20);
        }
        assertEquals("LATER_OPTIONS,DELETE,DONE,REPLY_ALL", prefs.getString("rightSwipeActions", null));
    }

    @Test
    public void theEmailBarNeedsFourActionsEvenAfterRecreation() {
        // Opens the activity straight in the email-bar editor, which counts as one back stack
        // entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipeMenuReorderActivity.class)
                .putExtra(SwipeMenuReorderActivity.EXTRA_GOTO_SECTION, SwipeMenuReorderActivity.Section.EMAIL);
        ActivityController<SwipeMenuReorderActivity> controller = Robolectric.buildActivity(SwipeMenuReorderActivity.class, intent).setup();
        // recreate() destroys and rebuilds the activity; the editor's back stack entry must
        // survive it.
        controller.recreate();
        SwipeMenuReorderActivity screen = controller.get();
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());

        // With too few email actions the back press is refused: an alert shows and the editor
        // stays on the stack.
        screen.onBackPressed();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());

        ((ListView) screen.findViewById(R.id.swipe_editor_available)).performItemClick(null, 0, 0);
        // After the first available action is added, back is accepted. The stack empties, the
        // activity stays open on its sections, Blue holds four email actions, and the result is
        // already RESULT_OK.
        screen.onBackPressed();
        idle();
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(screen.isFinishing());
        assertEquals(4, Blue.getEmailActions().size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
