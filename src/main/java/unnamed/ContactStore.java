/*
 * findByName asks the engine, account by account, for that account's groups as a JSON array. It
 * turns each group whose name matches into a ContactEntry marked as a group, holding the account
 * uuid and the member addresses. getGroupMembers then expands such an entry into one plain entry
 * per address. Each engine call blocks, so the caller's thread waits for every account in turn.
 */
package unnamed;

import android.content.Context;

import com.belroria.blue.BluePreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact groups of the accounts, as the engine lists them ([{name, members: [{address, name}]}]).
 * It waits for the engine: call it off the main thread.
 */
public class ContactStore {

    /** The accounts' groups of that name (any case); an empty name finds them all. */
    public static List<ContactEntry> findByName(Context context, String name) {
        List<ContactEntry> found = new ArrayList<>();
        for (Account account : BluePreferences.getPreferences(context).getAccounts()) {
            // One blocking engine call per account, in the order the preferences list the
            // accounts.
            ApiResponse response = InfraBridge.getAllGroupsForAccount(account.getUuid());
            try {
                // A non-200 status or a null body is read as "[]", so that account adds nothing
                // and no exception is raised.
                JSONArray groups = new JSONArray(response.status == 200 && response.body != null ? response.body : "[]");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject json = groups.getJSONObject(i);
                    // An empty name matches every group. Otherwise case is ignored, so "Team"
                    // matches a group named "team".
                    if (name.isEmpty() || name.equalsIgnoreCase(json.optString("name"))) {
                        ContactEntry group = new ContactEntry();
                        group.name = json.optString("name");
                        group.group = true;
                        group.accountUuid = account.getUuid();
                        JSONArray members = json.optJSONArray("members");
                        // A group without a members array gets a zero-length address array, so the
                        // loop below never touches the null members.
                        group.addresses = new String[members != null ? members.length() : 0];
                        for (int m = 0; m < group.addresses.length; m++) {
                            group.addresses[m] = members.getJSONObject(m).optString("address");
                        }
                        found.add(group);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON ends only this account's pass. Groups already added stay in the
                // result, and the next account is still asked.
                Logger.error(e);
            }
        }
        return found;
    }

    /** One contact for each address of the group. */
    public static List<ContactEntry> getGroupMembers(Context context, ContactEntry group) {
        List<ContactEntry> members = new ArrayList<>();
        // Each address becomes its own entry, named by the address itself and tied to the group's
        // account. group.addresses must not be null.
        for (String address : group.addresses) {
            ContactEntry member = new ContactEntry();
            member.name = address;
            member.addresses = new String[]{address};
            member.accountUuid = group.accountUuid;
            members.add(member);
        }
        return members;
    }
}
