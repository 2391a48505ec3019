package unnamed;

/**
 * Told of a folder listing the controller carries out for an account.
 */
public class MessagingListener extends ActionListener {

    public void listFoldersStarted(Account2 account) {
    }

    public void listFolders(Account2 account, Folder[] folders) {
    }

    public void listFoldersFinished(Account2 account) {
    }

    public void listFoldersFailed(Account2 account, String error) {
    }
}
