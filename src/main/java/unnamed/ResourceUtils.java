/*
 * Looks up a drawable's id by its name in the app's own package, through the context that
 * AppHolder returns.
 */
package unnamed;

import android.content.Context;

/**
 * Finds the app's resources by their names.
 */
public class ResourceUtils {

    /** The id of the app's drawable of that name, or 0 when it has none. */
    public static int getDrawableId(String name) {
        Context context = AppHolder.getContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
