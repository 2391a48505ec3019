/*
 * Holds only the callback that receives a search's raw response string.
 */
package unnamed;

/**
 * A search of the directory's contacts, whose results the engine sends later.
 */
public class ContactsQuery {

    public interface ContactsCallback {
        void onContacts(String response);
    }
}
