/*
 * Keeps a per-account cache of rules read from the mail rules provider: loadRules replaces an
 * account's list, getRules reads it, and deleteRule and refreshRules both end in a fresh load. The
 * map is guarded by its own lock, while provider queries run outside that lock on the calling
 * thread. refreshRules also posts changeListener to the main thread.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.belroria.blue.provider.mailrules.model.MailRulesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail rules of each account, as the mail rules provider holds them; a rules screen that shows
 * them listens for changes.
 */
public class RulesRepository {
    /**
     * Set by a listening screen; refreshRules reads it once and posts that Runnable, so clearing
     * the field later does not cancel a post already made.
     */
    public static Runnable changeListener;

    private static final Map<String, List<RuleRecord>> rulesByAccount = new HashMap<>();

    private static ContentResolver resolver() {
        return AppHolder.getContext().getContentResolver();
    }

    /**
     * Reads the account's rules from the provider; getRules then hands them out.
     */
    public static void loadRules(String account) {
        List<RuleRecord> rules = new ArrayList<>();
        // Rules come back sorted by priority, with ties broken by _id, and the list keeps that
        // order.
        Cursor cursor = resolver().query(MailRulesProvider.MAIL_RULES_URI,
                new String[]{"_id", "account", "address", "source_folder", "destination_folder", "name", "type"},
                "account = ?", new String[]{account}, "priority, _id");
        try {
            while (cursor.moveToNext()) {
                rules.add(new RuleRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
            }
        } finally {
            cursor.close();
        }
        // The whole list is swapped in at once, so readers see either the old list or the new one,
        // never a partial one.
        synchronized (rulesByAccount) {
            rulesByAccount.put(account, rules);
        }
    }

    /**
     * The account's rules as last loaded; empty before the first load.
     */
    public static List<RuleRecord> getRules(String account) {
        synchronized (rulesByAccount) {
            List<RuleRecord> rules = rulesByAccount.get(account);
            // The stored list itself is returned, not a copy; for an unknown account a new empty
            // list is made on each call and is not stored.
            return rules != null ? rules : new ArrayList<RuleRecord>();
        }
    }

    /**
     * Deletes the rule from the provider and from the engine, which applies the rules, and loads
     * the account's rules again.
     */
    public static void deleteRule(String account, String address, String sourceFolder, String destinationFolder, int type) {
        // A null folder is sent as '' and ifnull maps a NULL column to '', so a null argument
        // matches rows whose folder is NULL or empty; e.g. sourceFolder null matches a row with
        // source_folder NULL.
        resolver().delete(MailRulesProvider.MAIL_RULES_URI,
                "account = ? AND address = ? AND ifnull(source_folder, '') = ? AND ifnull(destination_folder, '') = ?"
                        + " AND type = ?",
                new String[]{account, address, sourceFolder == null ? "" : sourceFolder,
                        destinationFolder == null ? "" : destinationFolder, String.valueOf(type)});
        InfraBridge.deleteRule(account, String.valueOf(type), sourceFolder, destinationFolder, address);
        // Reloading after both deletes keeps the cache in step with the provider.
        loadRules(account);
    }

    /**
     * The engine changed the rules of the account with this address: they are loaded again and
     * the listening screen shows them, on the main thread.
     */
    public static void refreshRules(String email) {
        loadRules(email);
        Runnable listener = changeListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }
}
