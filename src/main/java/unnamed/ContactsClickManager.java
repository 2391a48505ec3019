/*
 * Looks up the system address book through the activity's content resolver. findContact first
 * finds the contact id for an exact e-mail address, then collects that contact's phone numbers.
 * addContact only opens the address book's insert form. Nothing in this class writes contacts
 * itself.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's own contacts (the system address book) for an address.
 */
public class ContactsClickManager {

    /**
     * Result of findContact: the address book contact id and its phone numbers. The list is empty
     * when the contact has no numbers.
     */
    public static class ContactInfo {
        public Long id;
        public List<String> phoneNumbers = new ArrayList<String>();
    }

    private final Activity activity;

    private ContactsClickManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new instance on every call, bound to the given activity.
     */
    public static ContactsClickManager getInstance(Activity activity) {
        return new ContactsClickManager(activity);
    }

    /**
     * The device contact with that address and its phone numbers, or null when there is none.
     */
    public ContactInfo findContact(String email) {
        ContentResolver resolver = activity.getContentResolver();
        // Only the contact id column is fetched. The address must equal the value stored in the
        // address book.
        Cursor emails = resolver.query(Email.CONTENT_URI, new String[]{Email.CONTACT_ID},
                Email.ADDRESS + " = ?", new String[]{email}, null);
        // A null cursor from the resolver is treated as no match.
        if (emails == null) {
            return null;
        }
        ContactInfo info = null;
        try {
            // Only the first matching row is used when several contacts share the address.
            if (emails.moveToFirst()) {
                info = new ContactInfo();
                info.id = emails.getLong(0);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading the id throws.
            emails.close();
        }
        // The phone query runs only when an id was found, passing that id as a string selection
        // argument.
        Cursor phones = info == null ? null : resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(info.id)}, null);
        // A null phones cursor leaves the number list empty but still returns the contact.
        if (phones != null) {
            while (phones.moveToNext()) {
                info.phoneNumbers.add(phones.getString(0));
            }
            phones.close();
        }
        return info;
    }

    /**
     * Opens the address book's new-contact form with the address and name filled in.
     */
    public void addContact(Recipient address) {
        // ACTION_INSERT on the contacts URI opens the address book's new-contact form. The user
        // saves or drops it there.
        activity.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .putExtra(ContactsContract.Intents.Insert.EMAIL, address.getAddress())
                .putExtra(ContactsContract.Intents.Insert.NAME, address.getDisplayName()));
    }
}
