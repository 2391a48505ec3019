/*
 * Drives the mail-rules and inbound-address providers through the resolver, using the URIs their
 * classes expose. The mail-rule tests check round trips, the single-item MIME type, update and
 * delete by id combined with the caller's selection, and errors for incomplete rows and unknown
 * paths. The inbound tests check that pending and history rows live in separate tables, that bulk
 * insert commits all rows or none, and that the helper's upgrade from 3 to 4 moves history rows
 * into the pending table.
 */
package com.belroria.blue.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belroria.blue.provider.mailrules.model.MailRulesProvider;
import com.belroria.blue.provider.utils.UtilsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two content providers, reached through the resolver by the authorities the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a rule with the three text columns the tests read back; a rule lacking account and
     * address is refused, as mailRuleErrors shows.
     */
    private static ContentValues rule(String account, String address, String name) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("address", address);
        values.put("name", name);
        return values;
    }

    @Test
    public void mailRuleInsertedIsQueriedBackByItsUri() {
        // The URI insert returns identifies the new row, so querying it with no selection yields
        // just that rule.
        Uri uri = resolver.insert(MailRulesProvider.MAIL_RULES_URI, rule("acc-1", "boss@example.com", "Boss"));
        try (Cursor c = resolver.query(uri, new String[]{"account", "address", "name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("acc-1", c.getString(0));
            assertEquals("boss@example.com", c.getString(1));
            assertEquals("Boss", c.getString(2));
        }
        // getType on a row URI gives the single-item cursor type, not the directory type.
        assertEquals("vnd.android.cursor.item/vnd.com.trtf.blue.mailrules.provider.rules", resolver.getType(uri));
    }

    @Test
    public void mailRuleUpdateAndDeleteByIdKeepToThatRowAndSelection() {
        // Two rules share the account, so a match not limited to the id would show up as a count
        // of 2.
        Uri first = resolver.insert(MailRulesProvider.MAIL_RULES_URI, rule("a", "x@example.com", "one"));
        resolver.insert(MailRulesProvider.MAIL_RULES_URI, rule("a", "y@example.com", "two"));
        ContentValues change = new ContentValues();
        change.put("name", "changed");
        // An OR in the caller's selection must not widen the match beyond the id.
        assertEquals(1, resolver.update(first, change, "name = ? OR 1", new String[]{"one"}));
        // Same id with a selection the row fails: nothing matches, so the id and the caller's
        // selection must both hold.
        assertEquals(0, resolver.update(first, change, "name = ?", new String[]{"two"}));
        assertEquals(1, resolver.delete(first, null, null));
        // Only the second rule is left after the first is deleted by its id.
        try (Cursor c = resolver.query(MailRulesProvider.MAIL_RULES_URI, new String[]{"name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("two", c.getString(0));
        }
    }

    @Test
    public void mailRuleErrors() {
        try {
            // Empty values leave the required columns unset; the failure surfaces as SQLException
            // from the resolver.
            resolver.insert(MailRulesProvider.MAIL_RULES_URI, new ContentValues());
            fail("a rule without account and address is refused");
        } catch (SQLException expected) {
        }
        try {
            // Replacing the path keeps the authority but matches no known route, so the provider
            // throws IllegalArgumentException.
            resolver.query(MailRulesProvider.MAIL_RULES_URI.buildUpon().path("other").build(), null, null, null, null);
            fail("unknown uri");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Fills account_uuid, contact_type and address, which are enough for an insert to succeed; the
     * bulk-insert test relies on that.
     */
    private static ContentValues inbound(String account, String address) {
        ContentValues values = new ContentValues();
        values.put("account_uuid", account);
        values.put("contact_type", "to");
        values.put("address", address);
        return values;
    }

    @Test
    public void inboundRowsGoToTheirOwnTable() {
        Uri pending = resolver.insert(UtilsProvider.PendingUri.URI, inbound("acc", "p@example.com"));
        // The returned row URI is the pending table URI plus the new id.
        assertEquals(UtilsProvider.PendingUri.URI, Uri.parse(pending.toString().replaceAll("/\\d+$", "")));
        resolver.insert(UtilsProvider.HistoryUri.URI, inbound("acc", "h@example.com"));
        // The history insert must not show in the pending table, so exactly one row is expected.
        try (Cursor c = resolver.query(UtilsProvider.PendingUri.URI, new String[]{"address"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("p@example.com", c.getString(0));
        }
        try {
            // Insert is taken only on a table URI; a URI ending in an id is refused.
            resolver.insert(ContentUris.withAppendedId(UtilsProvider.HistoryUri.URI, 1), inbound("acc", "z@example.com"));
            fail("insert on a row uri is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void inboundBulkInsertIsAllOrNothing() {
        ContentValues[] good = {inbound("a", "1@example.com"), inbound("a", "2@example.com")};
        assertEquals(2, resolver.bulkInsert(UtilsProvider.HistoryUri.URI, good));
        // The second row is empty and fails after the first row of the batch was written; the
        // later count of 2 shows that first row was rolled back with it.
        ContentValues[] bad = {inbound("a", "3@example.com"), new ContentValues()};
        try {
            resolver.bulkInsert(UtilsProvider.HistoryUri.URI, bad);
            fail("a row without its NOT NULL columns fails the batch");
        } catch (SQLException expected) {
        }
        try (Cursor c = resolver.query(UtilsProvider.HistoryUri.URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void inboundUpgradeMovesHistoryIntoPending() {
        // The upgrade is run directly on an in-memory database with no resolver: onCreate builds
        // the current tables, one history row is written, and onUpgrade from 3 to 4 must leave it
        // in InboundPending with InboundHistory empty.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        UtilsProvider.UtilsDatabaseHelper helper =
                new UtilsProvider.UtilsDatabaseHelper(RuntimeEnvironment.getApplication());
        helper.onCreate(db);
        db.insert("InboundHistory", null, inbound("a", "old@example.com"));
        helper.onUpgrade(db, 3, 4);
        try (Cursor c = db.query("InboundPending", new String[]{"address"}, null, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("old@example.com", c.getString(0));
        }
        try (Cursor c = db.query("InboundHistory", null, null, null, null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }
}
