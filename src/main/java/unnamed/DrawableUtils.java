/*
 * Returns drawables recoloured for one place of use.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Drawables painted for where they are shown.
 */
public class DrawableUtils {

    /**
     * The drawable in the colour, on a copy so that other users of the resource keep theirs.
     */
    public static Drawable tint(Context context, int drawableRes, int color) {
        // mutate gives this drawable its own state, so the filter does not reach other drawables
        // from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        // SRC_IN keeps the drawable's shape and alpha and replaces its colours with the given one.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
