package unnamed;

/**
 * A folder of an account's store.
 */
public abstract class Folder {
    public final Account2 account;

    public Folder(Account2 account) {
        this.account = account;
    }

    public abstract String getName();
}
