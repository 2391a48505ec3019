/*
 * Shows the folder browser opened at the folder the explorer last used.
 */
package unnamed;

import com.belroria.blue.folderexplorer.ActivityFolderExplorer;

import java.io.File;

/**
 * The tab of ActivityFolderExplorer that starts in the folder picked last time.
 */
public class LastPathFragment extends FolderBrowserFragment {

    @Override
    protected File getStartDir(ActivityFolderExplorer explorer) {
        // Builds the start folder straight from explorer.lastPath, with no check that it exists.
        return new File(explorer.lastPath);
    }
}
