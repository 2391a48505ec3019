/*
 * Decodes one account's contact list from the JSON string that ContactsRepository last stored for
 * it. The result is a fixed array, searched by address.
 */
package unnamed;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.Contact;

/**
 * The contacts of one account, as the engine last listed them ({@link ContactsRepository}).
 */
public class ContactRepository {
    private final Contact[] contacts;

    private ContactRepository(Contact[] contacts) {
        this.contacts = contacts;
    }

    /** The contacts of the account with that address; none when it or its list is not known. */
    public static ContactRepository forAccount(String email) {
        Account account = BluePreferences.getPreferences(AppHolder.getContext()).findAccount(email);
        // An unknown account or a missing list gives an empty array, so findContact on it always
        // returns null.
        String json = account != null ? ContactsRepository.getInstance().contacts.get(account.getUuid()) : null;
        return new ContactRepository(json != null ? DMInterface.gson.fromJson(json, Contact[].class) : new Contact[0]);
    }

    /**
     * address must not be null. The match ignores case and the first matching contact wins.
     */
    public Contact findContact(String address) {
        for (Contact contact : contacts) {
            if (address.equalsIgnoreCase(contact.address)) {
                return contact;
            }
        }
        return null;
    }
}
