/*
 * Plain holder; getAddress returns the public address field as it was set.
 */
package unnamed;

/**
 * The author of a comment, as the comment list gives it.
 */
public class Sender {
    public String address;

    public String getAddress() {
        return address;
    }
}
