/*
 * Keeps two kinds of contact data. For each account it holds the raw JSON list the engine last
 * returned. Separately it holds one JSON array of device contacts, shared by all accounts.
 * refreshAccount replaces an account's string and posts a SyncEvent. syncContacts rebuilds the
 * device array. getContacts and getGroups decode all account strings afresh on every call.
 * getContactsScript turns an account id and, optionally, the device array into JavaScript for the
 * contacts page.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;

/**
 * The contacts of each account, as the engine lists them (a JSON array of {id, email, name, group,
 * hidden}), and the device's own contacts.
 */
public class ContactsRepository {
    private static final ContactsRepository instance = new ContactsRepository();

    /**
     * Account uuid to the engine's raw JSON list. A ConcurrentHashMap lets background refreshes
     * and screen reads share it.
     */
    public final Map<String, String> contacts = new ConcurrentHashMap<>();
    /**
     * Always replaced as a whole, never mutated after assignment. volatile makes the new array
     * visible to the threads that read it.
     */
    public volatile JSONArray phoneContacts = new JSONArray();

    public static ContactsRepository getInstance() {
        return instance;
    }

    /**
     * Asks the engine for the account's contacts again; waits for the answer, then tells the
     * contacts screens ({@link SyncEvent}).
     */
    public void refreshAccount(String accountId) {
        ApiResponse response = InfraBridge.getAllContactsForAccount(accountId);
        // A null body keeps the previous list. The SyncEvent is posted anyway, so screens still
        // reload.
        if (response.body != null) {
            contacts.put(accountId, response.body);
        }
        EventBus.getDefault().post(new SyncEvent());
    }

    /**
     * Reads the device's contacts that have an e-mail address (the app holds READ_CONTACTS); they
     * are the same for every account.
     */
    public void syncContacts(Account account) {
        Context context = AppHolder.getContext();
        JSONArray found = new JSONArray();
        // try-with-resources closes the cursor. A null cursor skips the loop and yields an empty
        // array.
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Each device row becomes {name, email, source: "phone_book"}, the source marking
                // where it came from.
                found.put(new JSONObject().put("name", cursor.getString(0)).put("email", cursor.getString(1))
                        .put("source", "phone_book"));
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, but the rows already put are kept and still published
            // below.
            Logger.error(e);
        }
        // Published only after the whole read, so readers never see a half-filled array.
        phoneContacts = found;
    }

    /**
     * The script that hands the contacts page the account it shows ("unified" for all) and, when
     * asked, the device's contacts.
     */
    public String getContactsScript(String accountUuid, boolean withPhoneContacts) {
        // JSONObject.quote makes the uuid a quoted, escaped JavaScript string. For "unified"
        // without device contacts the result is window.contacts.setAccount("unified", []);
        return "window.contacts.setAccount(" + JSONObject.quote(accountUuid) + ", "
                + (withPhoneContacts ? phoneContacts : new JSONArray()) + ");";
    }

    /**
     * The people of every account (groups left out when peopleOnly), each with its account's uuid,
     * from the lists the engine sent last.
     */
    public static List<Contact> getContacts(Context context, boolean peopleOnly) {
        List<Contact> result = new ArrayList<>();
        for (Map.Entry<String, String> account : instance.contacts.entrySet()) {
            // Every stored list is parsed again on each call. Each contact gets the map key as its
            // accountUuid.
            for (Contact contact : new Gson().fromJson(account.getValue(), Contact[].class)) {
                contact.accountUuid = account.getKey();
                // With peopleOnly true, groups are skipped. With false, everything is kept.
                if (!peopleOnly || !contact.isGroup()) {
                    result.add(contact);
                }
            }
        }
        return result;
    }

    /**
     * The groups of the account, or of every account when accountUuid is null.
     */
    public static List<Contact> getGroups(Context context, String accountUuid) {
        List<Contact> groups = new ArrayList<>();
        for (Contact contact : getContacts(context, false)) {
            // A null accountUuid matches the groups of every account.
            if (contact.isGroup() && (accountUuid == null || accountUuid.equals(contact.getAccountUuid()))) {
                groups.add(contact);
            }
        }
        return groups;
    }
}
