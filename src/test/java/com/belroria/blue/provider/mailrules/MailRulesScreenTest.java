/*
 * Starts the mail-rules list activity for one account through Robolectric and inspects the adapter
 * its ListView is filled with from the mail-rules provider. Before each test the engine bridge and
 * its recorded scripts are reset, then two rules are stored for the screen's account and one for
 * another account, so counts show the account filter. The tests cover row binding, deleting a rule
 * from its close button, which removes it from list and provider and queues a deleteRule script
 * for the engine, rows recycled for a rule without a name, quoting inside that script, and
 * refreshing after the engine reports changed rules or the activity is recreated.
 */
package com.belroria.blue.provider.mailrules;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.provider.mailrules.model.MailRulesProvider;
import com.belroria.blue.provider.mailrules.ui.MailRulesListViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.DMInterface;
import unnamed.InfraBridge;
import unnamed.InfraService;

/** The rules screen of one account, started by its intent, over the rules the provider holds. */
@RunWith(RobolectricTestRunner.class)
public class MailRulesScreenTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void rule(String account, String address, String source, String destination, int type) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("address", address);
        values.put("source_folder", source);
        values.put("destination_folder", destination);
        values.put("name", address.substring(0, address.indexOf('@')));
        values.put("type", type);
        resolver.insert(MailRulesProvider.MAIL_RULES_URI, values);
    }

    /**
     * The adapter is read from the list view on every call, so after recreate it is the new
     * activity's adapter.
     */
    private static ListAdapter rulesShown(ActivityController<MailRulesListViewActivity> screen) {
        return ((ListView) screen.get().findViewById(R.id.mail_rules_list_view)).getAdapter();
    }

    /**
     * setup() takes the activity through create, start and resume, so the list is filled before
     * the test reads it; the account extra decides which rules are shown.
     */
    private ActivityController<MailRulesListViewActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MailRulesListViewActivity.class)
                .putExtra(MailRulesListViewActivity.EXTRA_ACCOUNT, "a@b.com");
        return Robolectric.buildActivity(MailRulesListViewActivity.class, intent).setup();
    }

    @Before
    public void setUp() {
        // The bridge is static and outlives a test, so its state and scripts are cleared before
        // any rule is stored.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        rule("a@b.com", "boss@x.com", "Inbox", "Work", 1);
        rule("a@b.com", "news@x.com", null, "News", 2);
        // Same address and source as the first rule but another account, so it must never appear
        // on this screen.
        rule("other@b.com", "boss@x.com", "Inbox", "Later", 1);
    }

    @Test
    public void screenListsTheAccountsRulesAndCloseDeletesOne() {
        ListAdapter rules = rulesShown(start());
        // Two of the three rules belong to the account, and position 1 is the second one stored,
        // so rows follow insertion order here.
        assertEquals(2, rules.getCount());
        View row = rules.getView(1, null, null);
        assertEquals("news", ((TextView) row.findViewById(R.id.mail_rule_item_name_tv)).getText().toString());
        assertEquals("news@x.com", ((TextView) row.findViewById(R.id.mail_rule_item_mail_tv)).getText().toString());
        assertEquals("News", ((TextView) row.findViewById(R.id.mail_rule_item_dest_folder_tv)).getText().toString());

        // The click drops the rule from the adapter at once, and the provider count falls from
        // three to two, so the delete reached storage as well. A null source folder reaches the
        // script as the quoted text 'null'.
        row.findViewById(R.id.mail_rule_item_close_button).performClick();
        assertEquals(1, rules.getCount());
        assertEquals("boss@x.com", ((TextView) rules.getView(0, null, null).findViewById(R.id.mail_rule_item_mail_tv)).getText().toString());
        try (Cursor c = resolver.query(MailRulesProvider.MAIL_RULES_URI, new String[]{"destination_folder"}, null, null, null)) {
            assertEquals(2, c.getCount());
        }
        // The engine, which applies the rules, is told too.
        assertTrue(InfraBridge.pendingScripts.contains("abstractionLayer.deleteRule({accountJid: 'a@b.com', ruleType: '2',"
                + " sourceFolder: 'null', destFolder: 'News', ruleAddress: 'news@x.com'})"));
    }

    @Test
    public void recycledRowOfARuleWithoutNameShowsNoName() {
        // This rule has no name column and is stored after the two setUp rules of the account, so
        // it lands at position 2.
        ContentValues unnamed = new ContentValues();
        unnamed.put("account", "a@b.com");
        unnamed.put("address", "list@x.com");
        unnamed.put("destination_folder", "Lists");
        unnamed.put("type", 2);
        resolver.insert(MailRulesProvider.MAIL_RULES_URI, unnamed);
        ListAdapter rules = rulesShown(start());
        View row = rules.getView(0, null, null);
        assertEquals("boss", ((TextView) row.findViewById(R.id.mail_rule_item_name_tv)).getText().toString());
        // Handing back the row that showed "boss" as convertView checks that binding clears the
        // name rather than leaving the previous text on the reused view.
        row = rules.getView(2, row, null);
        assertEquals("list@x.com", ((TextView) row.findViewById(R.id.mail_rule_item_mail_tv)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.mail_rule_item_name_tv)).getText().toString());
    }

    @Test
    public void deletingARuleOfAFolderWithAQuoteInItsNameTellsTheEngineAValidScript() {
        // The apostrophe in the folder name must reach the script escaped with a backslash inside
        // its single-quoted argument.
        rule("a@b.com", "kid@x.com", "Inbox", "Ann's", 1);
        ListAdapter rules = rulesShown(start());
        // Position 2 is the rule stored by this test, after the two setUp rules of the account.
        rules.getView(2, null, null).findViewById(R.id.mail_rule_item_close_button).performClick();
        assertTrue(InfraBridge.pendingScripts.contains("abstractionLayer.deleteRule({accountJid: 'a@b.com', ruleType: '1',"
                + " sourceFolder: 'Inbox', destFolder: 'Ann\\'s', ruleAddress: 'kid@x.com'})"));
    }

    @Test
    public void engineChangeAndRecreationShowTheCurrentRules() {
        ActivityController<MailRulesListViewActivity> screen = start();
        // The rule is stored after the screen is up, so it shows only once the engine's
        // RULES_UPDATED callback for this account is handled; idling the main looper runs what the
        // callback posted there.
        rule("a@b.com", "new@x.com", "Inbox", "Work", 1);
        DMInterface engine = (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
        engine.RULES_UPDATED("{\"email\": \"a@b.com\"}");
        shadowOf(getMainLooper()).idle();
        assertEquals(3, rulesShown(screen).getCount());

        // Recreating the activity must load all three rules again rather than keep an earlier
        // list.
        screen.recreate();
        assertEquals(3, rulesShown(screen).getCount());
    }
}
