/*
 * An immutable pair of address and display name, which Recipients turns into RFC 822 tokens.
 */
package unnamed;

/**
 * An e-mail address with the name shown for it.
 */
public class Recipient {

    private final String address;
    private final String name;

    public Recipient(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return name;
    }
}
