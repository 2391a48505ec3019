/*
 * Abstract base that ties a folder to the Account that owns it; subclasses supply its name,
 * whether it is local-only and how it refreshes.
 */
package unnamed;

/**
 * A folder of an account's store.
 */
public abstract class Folder {
    public final Account account;

    public Folder(Account account) {
        this.account = account;
    }

    public abstract String getName();

    /**
     * Whether the folder is kept only on this device, with no folder of the server behind it.
     */
    public abstract boolean isLocal();

    /**
     * Takes in what the store last learned of the folder.
     */
    public abstract void refresh();
}
