/*
 * Serializable so that a screen can keep it in its arguments Bundle. ContactsScreen loads its rows
 * through it and forwards taps to it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * Where the contacts list gets its people and what a tap on one does.
 */
public interface ContactsCallbacks extends Serializable {
    void onContactClick(ContactItem contact, Activity activity);
    List<ContactItem> loadContacts(Context context, boolean isNeedToRefresh);
}
