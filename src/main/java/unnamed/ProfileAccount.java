/*
 * An immutable record of one account as the provider gives it; MyProfileScreen shows its name and
 * email.
 */
package unnamed;

/**
 * One of the user's own accounts on the profile screen.
 */
public class ProfileAccount {

    private final String id;
    private final String email;
    private final String name;
    private final String address;
    private final String avatarUrl;
    private final boolean editable;

    public ProfileAccount(String id, String email, String name, String address, String avatarUrl, boolean editable) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.address = address;
        this.avatarUrl = avatarUrl;
        this.editable = editable;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
