/*
 * Reads and writes one boolean, "migrationComplete", in the app's shared preferences. It reads
 * false until a value has been written.
 */
package unnamed;

import com.belroria.blue.BluePreferences;

/**
 * Whether the engine reported its migration of an earlier install finished; kept in the preferences.
 */
public class MigrationFlags {

    public static boolean isMigrationComplete() {
        return BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences()
                .getBoolean("migrationComplete", false);
    }

    public static void setMigrationComplete(boolean value) {
        // commit() writes synchronously, so the new value is already stored when this method
        // returns.
        BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences().edit()
                .putBoolean("migrationComplete", value).commit();
    }
}
