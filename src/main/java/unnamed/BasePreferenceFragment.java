/*
 * Default hooks for settings screens, for subclasses to override.
 */
package unnamed;

import android.preference.PreferenceFragment;

/**
 * A settings screen whose host offers it the back key first.
 */
public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * True when the screen used the back key itself.
     */
    public boolean handleBackPress() {
        // Returning false lets the host handle the back key as usual.
        return false;
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void refreshClusterState() {
    }
}
