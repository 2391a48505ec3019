/*
 * Fills caller-owned maps in place, one pass over the cursor. Rows are grouped by the id column.
 * Existing entries are extended rather than replaced, so repeated calls accumulate.
 */
package unnamed;

import android.database.Cursor;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads the rows of a joined contacts cursor into sets kept per interaction id.
 */
public class CursorContentHelper {

    /**
     * Shared zero-length array for callers that need an empty result without allocating.
     */
    public static final Recipient[] EMPTY_RECIPIENTS = new Recipient[0];

    /**
     * Walks every row of the cursor and gathers, per interaction id, its addresses (each address
     * once, with the name it is shown with) and its accounts. Null addresses and accounts are
     * skipped.
     */
    public static void collectRecipientsAndAccounts(Cursor cursor, Map<Long, Set<Recipient>> recipients,
            Map<Long, Set<String>> accounts, int idColumn, int addressColumn, int nameColumn, int accountColumn) {
        // Rewinds before the first row, so every row is read whatever position the cursor was left
        // at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            String address = cursor.getString(addressColumn);
            if (address != null) {
                Set<Recipient> addresses = recipients.get(id);
                if (addresses == null) {
                    // Addresses are compared exactly. Adding a duplicate keeps the first name:
                    // rows (1, "a@x", "Ann") and (1, "a@x", "A") give one recipient shown as
                    // "Ann".
                    addresses = new TreeSet<>(Comparator.comparing(Recipient::getAddress));
                    recipients.put(id, addresses);
                }
                addresses.add(new Recipient(address, cursor.getString(nameColumn)));
            }
            // The account is read independently of the address, so a row with a null address can
            // still add its account.
            String account = cursor.getString(accountColumn);
            if (account != null) {
                Set<String> accountSet = accounts.get(id);
                if (accountSet == null) {
                    // A HashSet, so each account appears once per id, in no particular order.
                    accountSet = new HashSet<>();
                    accounts.put(id, accountSet);
                }
                accountSet.add(account);
            }
        }
    }
}
