/*
 * Singleton facade over ContactsRepository. One call refreshes the copy of the device address
 * book, the other refreshes each account's list from the engine in turn.
 */
package unnamed;

import com.belroria.blue.BluePreferences;

/**
 * Keeps the app's contacts current in the background: the device's own and each account's.
 */
public class ContactSyncManager {
    private static final ContactSyncManager instance = new ContactSyncManager();

    public static ContactSyncManager getInstance() {
        return instance;
    }

    /**
     * Takes the device's address book into the contacts the app keeps.
     */
    public void saveCacheToProvider() {
        // syncContacts is given null: the device contacts it reads are shared by all accounts.
        ContactsRepository.getInstance().syncContacts(null);
    }

    /**
     * Asks the engine for each account's contacts from its server; waits for each answer.
     */
    public void syncContactsWithServer(BluePreferences preferences) {
        // Runs one account after another, blocking on each. Every refresh posts its own SyncEvent.
        for (Account account : preferences.getAccounts()) {
            ContactsRepository.getInstance().refreshAccount(account.getUuid());
        }
    }
}
