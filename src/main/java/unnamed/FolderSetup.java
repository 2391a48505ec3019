/*
 * Asks the engine, through InfraBridge.syncFolderList, to sync folders for each stored account
 * whose cached folder list is null or empty; accounts with cached folders are left alone.
 */
package unnamed;

import android.content.Context;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.InfraFolder;

/**
 * Readies the folder tree: accounts whose folders the engine has not sent yet are asked for them.
 */
public class FolderSetup {

    public static void setup(Context context) {
        for (Account account : BluePreferences.getPreferences(context).getAccounts()) {
            InfraFolder[] folders = account.getCachedFolders();
            if (folders == null || folders.length == 0) {
                InfraBridge.syncFolderList(account.getUuid());
            }
        }
    }
}
