/*
 * Browser tab whose start folder is whatever the explorer's findExternalSdCard returns when it
 * searches under /storage.
 */
package unnamed;

import com.belroria.blue.folderexplorer.ActivityFolderExplorer;

import java.io.File;

/**
 * The tab of ActivityFolderExplorer that starts on the external SD card.
 */
public class ExternalSdFragment extends FolderBrowserFragment {

    @Override
    protected File getStartDir(ActivityFolderExplorer explorer) {
        return explorer.findExternalSdCard(new File("/storage"));
    }
}
