/*
 * Subclasses report through getSourceType whether LOCAL, EWS or POP3 backs the account given to
 * the constructor.
 */
package unnamed;

/**
 * A store of an account's mail; {@link #store} is the account it keeps.
 */
public abstract class ServerProtocol {
    public final Account store;

    public ServerProtocol(Account store) {
        this.store = store;
    }

    public enum Protocol {
        LOCAL, EWS, POP3
    }

    public abstract Protocol getSourceType();
}
