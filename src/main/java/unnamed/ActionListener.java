package unnamed;

import com.belroria.blue.infra.models.InfraFolder;

/**
 * Told of mail actions and of what the engine reports for an account; each listener overrides what it
 * shows.
 */
public class ActionListener {

    public void onAccount(Account account) {
    }

    public void onFolders(Account account, InfraFolder[] folders) {
    }

    public void onFolderCount(Account account, String folderName, int count) {
    }

    public void onFolderCreated(boolean success, String folderName, String error) {
    }

    public void onFolderRenamed(boolean success, String oldFolderName, String newFolderName, String error) {
    }

    public void onFolderDeleted(boolean success, String folderName, String error) {
    }
}
