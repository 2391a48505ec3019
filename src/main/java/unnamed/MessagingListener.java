/*
 * Callbacks for the stages of a folder listing. Each method has an empty body, so a subclass
 * overrides only the stages it needs.
 */
package unnamed;

/**
 * Told of a folder listing the controller carries out for an account.
 */
public class MessagingListener extends ActionListener {

    public void listFoldersStarted(Account account) {
    }

    public void listFolders(Account account, Folder[] folders) {
    }

    public void listFoldersFinished(Account account) {
    }

    public void listFoldersFailed(Account account, String error) {
    }
}
