/*
 * Turns an array of Recipient into one comma-separated address string.
 */
package unnamed;

import android.text.util.Rfc822Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes addresses as an RFC 822 list ("Ann Lee" <ann@x.com>, bob@y.com) that {@link AddressParser}
 * reads back; null entries are left out.
 */
public class Recipients {

    public static String encode(Recipient[] recipients) {
        List<String> list = new ArrayList<>();
        for (Recipient recipient : recipients) {
            if (recipient != null) {
                // Rfc822Token quotes the name when needed, and gives the bare address when the
                // name is empty or null.
                list.add(new Rfc822Token(recipient.getDisplayName(), recipient.getAddress(), null).toString());
            }
        }
        // An empty or all-null array gives an empty string.
        return String.join(", ", list);
    }
}
