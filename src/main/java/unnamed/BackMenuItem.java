/*
 * Gives the item the id android.R.id.home, so code that checks item ids treats the back key as the
 * home button.
 */
package unnamed;

import android.support.v7.view.menu.ActionMenuItem;

/**
 * The back key as a menu item, so that a screen can route it like the home button.
 */
public class BackMenuItem extends ActionMenuItem {

    public BackMenuItem() {
        // No context, title or group is set; only the id is meant to be read.
        super(null, 0, android.R.id.home, 0, 0, null);
    }
}
