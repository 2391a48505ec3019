/*
 * Device tab that starts at startPath when it is set, else at
 * Environment.getExternalStorageDirectory; startPath counts only if it is set before the view is
 * created.
 */
package unnamed;

import android.os.Environment;

import com.belroria.blue.folderexplorer.ActivityFolderExplorer;

import java.io.File;

/**
 * The device tab of ActivityFolderExplorer: starts in the start path, else in the device's
 * storage.
 */
public class FolderListFragment extends FolderBrowserFragment {

    public String startPath;

    @Override
    protected File getStartDir(ActivityFolderExplorer explorer) {
        return startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory();
    }
}
