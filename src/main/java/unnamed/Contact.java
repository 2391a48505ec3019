/*
 * Filled in by deserialisation, with getters only; accountUuid is package-visible so code in this
 * package can mark each contact with its account.
 */
package unnamed;

import java.io.Serializable;

/**
 * A person or group of an account's contacts, as the engine lists them.
 */
public class Contact implements GroupItem, Serializable {

    /**
     * Boxed, so it can be null when no id was given.
     */
    private Long id;
    private String email;
    private String name;
    private boolean group;
    private boolean hidden;
    String accountUuid;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getAccountUuid() {
        return accountUuid;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Only a contact with an address can be shown and written to.
     */
    public boolean isDisplayable() {
        // An empty address counts the same as none.
        return email != null && !email.isEmpty();
    }
}
