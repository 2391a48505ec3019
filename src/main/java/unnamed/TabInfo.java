/*
 * Title and fragment class are fixed at construction, and setBundle can replace the arguments at
 * any time.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * One tab of GenericTabActivity: its title, the fragment class it shows and that fragment's
 * arguments. The arguments travel in the intent beside it, so they are not serialized here.
 */
public class TabInfo implements Serializable {

    private final String title;
    private final Class<? extends Fragment> fragmentClass;
    /**
     * Left out of serialization, so a TabInfo read back has a null bundle until setBundle is
     * called.
     */
    private transient Bundle bundle;

    public TabInfo(String title, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.bundle = bundle;
    }

    public String getTitle() {
        return title;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
