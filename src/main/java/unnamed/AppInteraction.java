/*
 * Holds one contact interaction. The source type is fixed at construction; the id, recipients and
 * account set are filled in later through setters. Until those setters run, getAccount gives null
 * and isGroup gives false, because both only read the recipients and accounts.
 */
package unnamed;

import java.util.Set;

/**
 * A contact interaction of the contacts store: the addresses it is held with and the accounts it
 * was seen in.
 */
public class AppInteraction {

    /**
     * Where the contact's details came from, as stored in app_contact_metadata.source.
     */
    public enum Type {
        APP(0), PHONEBOOK(1);

        public final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * An unknown source counts as the app's own.
         */
        public static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Any code other than 0 or 1 falls back to APP here; for example, 7 gives APP.
            return APP;
        }
    }

    private final Type type;
    private long id;
    private Recipient[] recipients;
    private Set<String> accounts;

    public AppInteraction(Type type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRecipients(Recipient[] recipients) {
        this.recipients = recipients;
    }

    public void setAccounts(Set<String> accounts) {
        this.accounts = accounts;
    }

    /**
     * The first of the interaction's accounts, or null when it has none.
     */
    public String getAccount() {
        // The set's iteration order decides which account is first. A null set and an empty set
        // both give null.
        return accounts == null || accounts.isEmpty() ? null : accounts.iterator().next();
    }

    /**
     * An interaction with several addresses is a group.
     */
    public boolean isGroup() {
        // A single recipient, or none set yet, is not a group; two or more are.
        return recipients != null && recipients.length > 1;
    }
}
