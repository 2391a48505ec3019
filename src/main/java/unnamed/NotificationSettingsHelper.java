/*
 * Construction looks up six preferences by key, registers the helper as their change listener and
 * fills them from the callbacks. After that, each user change goes to the matching setter and is
 * then saved through saveCluster.
 */
package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import java.util.Map;

/**
 * Binds the notification preferences of a settings screen (mute, sound, vibration, light,
 * priority and volume) to the settings of one sender: each preference shows the value that the
 * callbacks give, and a change is handed to them and saved.
 */
public class NotificationSettingsHelper implements Preference.OnPreferenceChangeListener {

    /**
     * What the helper reads and writes for the sender; here only the getters used by refresh and
     * the setters used by onPreferenceChange are called.
     */
    public interface Callbacks {
        void onRemoteChanged(boolean empty);
        boolean isAvailable();
        boolean isCustomizable();
        void setRingtoneIndex(int index);
        int getLedColor();
        int getPriority();
        void setLightMode(int index);
        String getRingtone();
        void setMuted(boolean muted);
        void setRingtone(String data);
        boolean isVibrateEnabled();
        void setVibrateMode(int index);
        void setVolume(int index);
        int getVolume();
        void setPriority(int index);
        boolean isMuted();
        int getSoundType();
        int getVibrationLevel();
        void saveCluster();
        void onMappingChanged(Map<String, String> oldMapping, Map<String, String> newMapping);
    }

    private final Callbacks callbacks;
    private final CheckBoxPreference mute;
    private final RingtonePreference ringtone;
    private final CheckBoxPreference vibrate;
    private final CheckBoxPreference light;
    private final ListPreference priority;
    private final ListPreference volume;

    /**
     * Every key must be on the screen with the type it is cast to, or the cast or the listener
     * loop throws. The preferences are filled before the constructor returns.
     */
    public NotificationSettingsHelper(PreferenceScreen screen, Callbacks callbacks, String address) {
        this.callbacks = callbacks;
        mute = (CheckBoxPreference) screen.findPreference("notification_mute");
        ringtone = (RingtonePreference) screen.findPreference("notification_ringtone");
        vibrate = (CheckBoxPreference) screen.findPreference("notification_vibrate");
        light = (CheckBoxPreference) screen.findPreference("notification_light");
        priority = (ListPreference) screen.findPreference("notification_priority");
        volume = (ListPreference) screen.findPreference("notification_volume");
        for (Preference preference : new Preference[]{mute, ringtone, vibrate, light, priority, volume}) {
            preference.setOnPreferenceChangeListener(this);
        }
        refresh();
    }

    /**
     * Shows the sender's settings again.
     */
    public void refresh() {
        mute.setChecked(callbacks.isMuted());
        // A sound type of 0 clears the summary; any other type shows the ringtone text.
        ringtone.setSummary(callbacks.getSoundType() == 0 ? null : callbacks.getRingtone());
        vibrate.setChecked(callbacks.isVibrateEnabled());
        // The light box is ticked whenever an LED colour other than 0 is set.
        light.setChecked(callbacks.getLedColor() != 0);
        // Priority and volume come as positions in each list's entry values and must be valid
        // positions.
        priority.setValueIndex(callbacks.getPriority());
        volume.setValueIndex(callbacks.getVolume());
    }

    public boolean isMuted() {
        // Reads the checkbox, so it gives what refresh set or what the user last chose. Inside
        // onPreferenceChange it still holds the old value, because Android updates the box only
        // after true is returned.
        return mute.isChecked();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mute) {
            callbacks.setMuted((Boolean) newValue);
        } else if (preference == ringtone) {
            // An empty string stands for silence: index 0 and no summary. Any other URI gives
            // index 1.
            String uri = (String) newValue;
            callbacks.setRingtoneIndex(uri.isEmpty() ? 0 : 1);
            callbacks.setRingtone(uri);
            ringtone.setSummary(uri.isEmpty() ? null : uri);
        } else if (preference == vibrate) {
            // A checkbox maps to 1 when ticked and 0 when not.
            callbacks.setVibrateMode((Boolean) newValue ? 1 : 0);
        } else if (preference == light) {
            callbacks.setLightMode((Boolean) newValue ? 1 : 0);
        } else if (preference == priority) {
            // findIndexOfValue gives -1 for a value not in the list.
            callbacks.setPriority(priority.findIndexOfValue((String) newValue));
        } else {
            // Anything not matched above is taken as the volume list, the last of the six
            // registered preferences.
            callbacks.setVolume(volume.findIndexOfValue((String) newValue));
        }
        // Each single change is saved at once.
        callbacks.saveCluster();
        // Returning true lets the preference keep the new value.
        return true;
    }
}
