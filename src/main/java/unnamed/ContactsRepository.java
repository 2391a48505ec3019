package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contacts of each account, as the engine lists them (JSON).
 */
public class ContactsRepository {
    private static final ContactsRepository instance = new ContactsRepository();

    public final Map<String, String> contacts = new ConcurrentHashMap<>();

    public static ContactsRepository getInstance() {
        return instance;
    }

    /**
     * Asks the engine for the account's contacts again; waits for the answer.
     */
    public void refreshAccount(String accountId) {
        ApiResponse response = InfraBridge.getAllContactsForAccount(accountId);
        if (response.body != null) {
            contacts.put(accountId, response.body);
        }
    }
}
