/*
 * Both entry points build the same contact-info card from ScreenFactory and pass it to open. The
 * card gets the item's name, its address and the item itself. open starts a generic fragment
 * activity that hosts ContactInfoScreen, titled with the item's display name.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.belroria.blue.activity.GenericActivity.GenericFragmentActivity.GenericFragmentActivity;

/**
 * Opens the card of a person or group from the people screens.
 */
public class ContactNavigator {

    public static void openContact(Activity activity, String accountUuid, String key, ContactItem contact) {
        // The display name is used twice: once as the card's name and once as the activity title.
        open(activity, ScreenFactory.contactInfoScreen(activity, accountUuid, contact.getDisplayName(), contact.getEmail(), contact),
                contact.getDisplayName());
    }

    /**
     * A card changes nothing, so it is read-only whether groups are on or off.
     */
    public static void openGroup(Activity activity, Account account, GroupItem group, boolean readOnly) {
        // The account's uuid comes from the Account object. People and groups share one card
        // screen.
        open(activity, ScreenFactory.contactInfoScreen(activity, account.getUuid(), group.getDisplayName(), group.getEmail(), group),
                group.getDisplayName());
    }

    private static void open(Activity activity, Bundle card, String title) {
        activity.startActivity(GenericFragmentActivity.createIntentWithTitle(card, activity, ContactInfoScreen.class, true,
                title, null, null, false));
    }
}
