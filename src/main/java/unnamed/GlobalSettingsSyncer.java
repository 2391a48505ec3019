/*
 * Pushes the config to the engine, then marks the global settings as posted and saves that flag
 * with the other settings.
 */
package unnamed;

import android.content.SharedPreferences;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

/**
 * Hands the app's global settings to the engine, which keeps them for the user's other devices.
 */
public class GlobalSettingsSyncer {

    public static void postGlobalSettings() {
        InfraBridge.pushConfig();
        // The flag is set only after pushConfig returns, so an exception there leaves it unset.
        Blue.setGlobalSettingsPosted(true);
        SharedPreferences.Editor editor = BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences().edit();
        Blue.save(editor);
        editor.apply();
    }
}
