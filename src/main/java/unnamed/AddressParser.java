package unnamed;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * Reads an RFC 822 address list, such as {@link Recipients} writes.
 */
public class AddressParser {

    public static Recipient[] parseList(String list) {
        if (list == null) {
            return new Recipient[0];
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(list);
        Recipient[] recipients = new Recipient[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            recipients[i] = new Recipient(tokens[i].getAddress(), tokens[i].getName());
        }
        return recipients;
    }
}
