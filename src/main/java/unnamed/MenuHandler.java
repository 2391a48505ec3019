/*
 * Carries a menu resource through an intent so a generic host can inflate it and offer each chosen
 * item here before its fragments. Subclasses act on items by overriding onItemSelected. After
 * deserialization, attach must be called again because the activity is not serialized.
 */
package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.Serializable;

/**
 * The options menu of a generic host screen, carried in the host's intent: it shows the menu
 * resource it was given and is offered each chosen item before the hosted fragments. A screen
 * that acts on its items overrides onItemSelected.
 */
public class MenuHandler implements Serializable {

    private final int menuRes;
    /**
     * Transient because an Activity cannot be serialized; it is null after the handler is read
     * back from an intent until attach is called.
     */
    protected transient Activity activity;

    public MenuHandler(int menuRes) {
        this.menuRes = menuRes;
    }

    /**
     * The host has to call this again each time it deserializes the handler.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void onCreateMenu(MenuInflater inflater, Menu menu) {
        // 0 means no menu resource, and then nothing is inflated.
        if (menuRes != 0) {
            inflater.inflate(menuRes, menu);
        }
    }

    /**
     * True when the item was handled here, so the fragments don't get it.
     */
    public boolean onItemSelected(MenuItem item) {
        // The default handles nothing, so every item goes on to the fragments.
        return false;
    }

    public void onPageSelected(int position) {
    }
}
