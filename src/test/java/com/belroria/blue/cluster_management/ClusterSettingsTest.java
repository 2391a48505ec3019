/*
 * Opens ClusterManagementActivity for one sender, given its address, display name and whether it
 * is a person, and walks its settings fragment. Muting the sender is checked everywhere it lands:
 * the checkbox, the cluster in ClusterManager, the "clusters" JSON preference and a notification
 * channel named by the address. The first back press returns from the nested screen and only the
 * second finishes the activity. A sender with no stored cluster closes the screen at once.
 */
package com.belroria.blue.cluster_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Cluster;
import unnamed.ClusterManager;

/** The notification settings of one sender. */
@RunWith(RobolectricTestRunner.class)
public class ClusterSettingsTest {

    /**
     * performItemClick needs a list position, so the row is found by comparing adapter items by
     * identity. The error message carries the key of a preference that is not shown.
     */
    private static int rowOf(ListView list, Preference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError(preference.getKey());
    }

    @Test
    public void mutingAContactSavesItsCluster() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ClusterManagementActivity.class)
                .putExtra("ARG_ADDRESS", "ann@home.example").putExtra("ARG_DISP_NAME", "Ann").putExtra("ARG_IS_HUMAN", true);
        ClusterManagementActivity screen = Robolectric.buildActivity(ClusterManagementActivity.class, intent).setup().get();
        // The settings fragment is the one placed in android.R.id.content.
        ClusterSettingsFragment settings = (ClusterSettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Contact notifications", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Ann", settings.findPreference("address_and_name").getTitle().toString());
        assertEquals("ann@home.example", settings.findPreference("address_and_name").getSummary().toString());
        // The disabled-mute preference is absent for this sender.
        assertNull(settings.findPreference("mute_cluster_disabled"));

        PreferenceScreen sound = (PreferenceScreen) settings.findPreference("notification_settings");
        // Opening the nested screen changes the title, and idling runs the posted change before
        // the title is checked.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), sound);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sound and light", screen.getSupportActionBar().getTitle().toString());
        ListView list = settings.getView().findViewById(android.R.id.list);
        // Clicking the list row lets the preference toggle itself as a tap would, instead of
        // setting the checkbox directly.
        list.performItemClick(null, rowOf(list, settings.findPreference("notification_mute")), 0);

        assertTrue(((CheckBoxPreference) settings.findPreference("notification_mute")).isChecked());
        Cluster saved = ClusterManager.getInstance().getCluster("ann@home.example");
        assertTrue(saved.isMuted());
        assertEquals("Ann", saved.getName());
        // The saved cluster keeps the display name and has a row id above 0.
        assertTrue(saved.getRowId() > 0);
        assertTrue(BluePreferences.getPreferences(context).getSharedPreferences().getString("clusters", "")
                .contains("\"muted\":true"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is "sender." followed by the address, and the channel is named by the
        // address alone.
        assertEquals("ann@home.example", notifications.getNotificationChannel("sender.ann@home.example").getName());

        // The first back press leaves the nested screen and restores the top title without
        // finishing; the second one finishes.
        screen.onBackPressed();
        assertEquals("Contact notifications", screen.getSupportActionBar().getTitle().toString());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aClusterNoLongerStoredClosesItsScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClusterManagementActivity.class)
                .putExtra("ARG_ADDRESS", "deals@gone.example").putExtra("ARG_DISP_NAME", "Deals").putExtra("ARG_IS_HUMAN", false);
        ClusterManagementActivity screen = Robolectric.buildActivity(ClusterManagementActivity.class, intent).setup().get();
        // With the is-person extra false and no cluster stored for the address, the screen
        // finishes during setup and no cluster is created.
        assertTrue(screen.isFinishing());
        assertNull(ClusterManager.getInstance().getCluster("deals@gone.example"));
    }
}
