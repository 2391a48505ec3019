/*
 * Serializable so an implementation can sit in the card's Bundle; the Activity comes with each
 * call rather than being held, as it could not be serialised.
 */
package unnamed;

import android.app.Activity;

import java.io.Serializable;

/**
 * What the contact card asks the app to do; it travels in the card's arguments.
 */
public interface ContactInfoCallbacks extends Serializable {
    void openContact(Activity activity, ContactItem member);
    void showConversations(Activity activity, ContactItem member);
    void composeMail(Activity activity, ContactItem member);
    String getPhoneNumber(Activity activity, ContactItem member);
}
