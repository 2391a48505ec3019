/*
 * Works out the space screens must leave free, such as the floating button's.
 */
package unnamed;

import android.content.res.Resources;

/**
 * Sizes of the screens' parts that other views make room for.
 */
public class LayoutMetrics {

    /** The floating action button's height with its margin (56 + 16 dp), in pixels. */
    public static int getFabHeight() {
        // Uses the system display density, so on a 2.0 density screen this gives 144 pixels.
        return Math.round(72 * Resources.getSystem().getDisplayMetrics().density);
    }
}
