/*
 * The list's rows and tap handling come from a ContactsCallbacks stored in the fragment's
 * arguments. loadRows asks it for the contacts, keeps that list, and shows each contact as a name
 * and address pair. onRowClick passes the contact at the tapped position back to the same
 * callbacks.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's contacts; a tap goes to the app's callbacks.
 */
public class ContactsScreen extends PeopleListScreen {

    private List<ContactItem> contacts;

    public static Bundle createArguments(UMColors colors, int arrowIcon, ContactsCallbacks callbacks, boolean showDeleted) {
        Bundle args = arguments(colors, null, null);
        // Stored as Serializable in the arguments, so callbacks() can read it back on any later
        // call.
        args.putSerializable("callbacks", callbacks);
        return args;
    }

    private ContactsCallbacks callbacks() {
        return (ContactsCallbacks) getArguments().getSerializable("callbacks");
    }

    @Override
    protected List<String[]> loadRows() {
        // The list is kept so that onRowClick's position matches the rows built from this same
        // load. It is loaded without refresh.
        contacts = callbacks().loadContacts(getActivity(), false);
        List<String[]> rows = new ArrayList<String[]>();
        for (ContactItem contact : contacts) {
            rows.add(new String[]{contact.getDisplayName(), contact.getEmail()});
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        // position indexes the list from the latest loadRows. It is valid only while the rows
        // shown came from that load.
        callbacks().onContactClick(contacts.get(position), getActivity());
    }
}
