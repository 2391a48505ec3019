/*
 * Serializable so it can travel in Bundle or Intent extras; members nests entries of the same
 * type, so the whole tree, list included, must serialise.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A contact as handed between screens: its name and its e-mail addresses; a group also has its members
 * and the account it is of.
 */
public class ContactEntry implements Serializable {

    public String name;
    public String[] addresses;
    public String accountUuid;
    public boolean group;
    public List<ContactEntry> members;

    public boolean isGroup() {
        return group;
    }

    public void setMembers(List<ContactEntry> members) {
        this.members = members;
    }

    public String getAccountUuid() {
        return accountUuid;
    }
}
