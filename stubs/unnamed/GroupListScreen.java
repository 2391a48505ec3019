/*
 * The groups are fetched with an empty name, and a chosen group's account is looked up by its
 * accountUuid in the preferences.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.List;

/**
 * Stand-in for the contacts module's list of groups, which no registry serves: a dialog of the groups
 * the engine lists for the accounts (asked off the main thread); choosing one opens it in the
 * {@link GroupScreen} stand-in. The module's picker mode has no counterpart here.
 */
public class GroupListScreen {

    public static void open(final Activity activity, boolean asPicker) {
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<ContactEntry> groups = ContactStore.findByName(activity, "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] names = new String[groups.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = groups.get(i).name;
                        }
                        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ContactEntry group = groups.get(which);
                                GroupScreen.open(activity, BluePreferences.getPreferences(activity).getAccount(group.accountUuid), group);
                            }
                        }).show();
                    }
                });
            }
        });
    }
}
