/*
 * Three stored booleans (migrated, data stored and local files done) are combined into stages.
 * Ready for upgrade needs the first two. Finished needs all three. In progress means migrated but
 * not yet finished. Every query reads the preferences again, so a stage always reflects the last
 * committed write. getAccountsJson works separately: it serializes the accounts the engine is
 * given.
 */
package unnamed;

import android.content.SharedPreferences;

import com.belroria.blue.BluePreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How far the engine has taken over the local data of the app's accounts: it is in progress once the
 * engine has been handed the accounts (migrated), ready for the upgrade once the engine stored the
 * data, and finished once the local files are done too. Kept in the app's preferences.
 */
public class MigrationState {
    /** Set once the hand-over has been started in this process. */
    public static boolean started;

    private static SharedPreferences prefs() {
        return BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences();
    }

    private static void set(String key, boolean value) {
        // commit() is synchronous, so a stage query made right after a setter already sees the new
        // value.
        prefs().edit().putBoolean(key, value).commit();
    }

    public static boolean isMigrated() {
        return prefs().getBoolean("migration.migrated", false);
    }

    public static void setMigrated(boolean value) {
        set("migration.migrated", value);
    }

    public static boolean isMigrationDataStored() {
        return prefs().getBoolean("migration.dataStored", false);
    }

    /**
     * This flag can only be set to true here; nothing in this class clears it.
     */
    public static void markMigrationDataStored() {
        set("migration.dataStored", true);
    }

    public static void setLocalFilesDone(boolean value) {
        set("migration.localFilesDone", value);
    }

    public static boolean isUpgradeReady() {
        return isMigrated() && isMigrationDataStored();
    }

    public static boolean isFinished() {
        // Example: migrated true, data stored true, local files false. The state is ready for
        // upgrade but not finished, so isInProgress is true.
        return isUpgradeReady() && prefs().getBoolean("migration.localFilesDone", false);
    }

    public static boolean isInProgress() {
        return isMigrated() && !isFinished();
    }

    /**
     * The accounts the engine takes over: [{id, email}].
     */
    public static String getAccountsJson(BluePreferences preferences) {
        JSONArray accounts = new JSONArray();
        try {
            // A JSONException ends the loop early. Accounts added before it are still returned,
            // and the one being built when it was thrown is dropped.
            for (Account account : preferences.getAccounts()) {
                accounts.put(new JSONObject().put("id", account.getUuid()).put("email", account.getEmail()));
            }
        } catch (JSONException ignored) {
        }
        return accounts.toString();
    }
}
