/*
 * Read-only view of a listed person or group: address, name, account, id.
 */
package unnamed;

/**
 * A person or group that the people screens show.
 */
public interface ContactItem {
    String getEmail();
    String getDisplayName();
    String getAccountUuid();
    Long getId();
}
