/*
 * Resolves a UI text by key, preferring a text from the override map set at run time over the
 * string resource given by id. One shared instance holds the map, and methods that read or replace
 * it are synchronized.
 */
package unnamed;

import android.content.Context;

import com.belroria.blue.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the app's texts by key: an override given for the key wins, else the string resource.
 */
public class Localizer {

    /**
     * Created at class load, so every caller shares one map of overrides.
     */
    private static final Localizer instance = new Localizer();

    private final Map<String, String> overrides = new HashMap<String, String>();

    public static Localizer getInstance() {
        return instance;
    }

    public synchronized void setOverrides(Map<String, String> texts) {
        // Replaces the whole set, so keys missing from the new map fall back to their resources.
        overrides.clear();
        overrides.putAll(texts);
    }

    public synchronized String getString(String key, int resId) {
        String text = overrides.get(key);
        // Only a missing key, not an empty text, falls back to the resource.
        return text != null ? text : context().getString(resId);
    }

    public String getFormattedString(String key, int resId, Object... args) {
        // Formats with the default locale after the override lookup, so an override must take the
        // same format arguments as the resource.
        return String.format(getString(key, resId), args);
    }

    /**
     * The array resource (overrides hold single texts only).
     */
    public String[] getStringArray(String key, int arrayResId) {
        // The key is not looked at here; the text always comes from resources.
        return context().getResources().getStringArray(arrayResId);
    }

    public String getAppName() {
        return getString("app_name", R.string.app_name);
    }

    private static Context context() {
        return AppHolder.getContext();
    }
}
