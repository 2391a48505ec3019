/*
 * Saves the AI features' settings, which Blue keeps with the global settings, into the app's
 * shared preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

/**
 * Stores the AI features' settings, which are kept among the global settings, in the app's
 * preferences.
 */
public class GemPreferences {

    private final Context context;

    private GemPreferences(Context context) {
        this.context = context;
    }

    public static GemPreferences getInstance(Context context) {
        // A new wrapper is made on each call; only the context is held.
        return new GemPreferences(context);
    }

    public void save() {
        SharedPreferences.Editor editor = BluePreferences.getPreferences(context).getSharedPreferences().edit();
        // Blue.save writes into the editor, and apply then commits it asynchronously.
        Blue.save(editor);
        editor.apply();
    }
}
