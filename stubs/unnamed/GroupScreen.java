/*
 * Only the group is passed, as the intent extra "contact".
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.belroria.blue.activity.EmailAddressList;

/**
 * Stand-in for the contacts module's group screen, which no registry serves: it shows the group's name
 * and its members' addresses in the app's address list.
 */
public class GroupScreen {

    public static void open(Activity activity, Account account, ContactEntry group) {
        activity.startActivity(new Intent(activity, EmailAddressList.class).putExtra("contact", group));
    }
}
