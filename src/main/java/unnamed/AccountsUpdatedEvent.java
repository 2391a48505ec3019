package unnamed;

/**
 * Posted when the engine's account list has been stored.
 */
public class AccountsUpdatedEvent {
    public final boolean isNewAccount;

    public AccountsUpdatedEvent(boolean isNewAccount) {
        this.isNewAccount = isNewAccount;
    }
}
