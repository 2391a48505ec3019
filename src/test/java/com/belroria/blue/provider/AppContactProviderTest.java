/*
 * Exercises the contacts provider through the application's content resolver under Robolectric, so
 * every call goes through the authority URI rather than the provider object. Small helpers build
 * table URIs under AppContactProvider.AUTHORITY_URI, turn alternating arguments into string
 * ContentValues, and read one column back as a list of text. The helper singleton is cleared
 * before each test so each one opens its own database. The tests cover insert and query round
 * trips, batch atomicity and back references, id and ultra paths, updates without a selection, and
 * an upgrade from a hand-made version 22 schema that must end identical to a freshly created one.
 */
package com.belroria.blue.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The contacts store, reached through the resolver by the authority the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class AppContactProviderTest {

    /**
     * Robolectric gives every test a new application, so the resolver taken from it reaches a
     * provider over that test's own database.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * The appended path, such as "app_addresses" or "app_addresses/limit/1", is all the provider
     * gets to choose the table and any extra clause.
     */
    private static Uri uri(String path) {
        return Uri.withAppendedPath(AppContactProvider.AUTHORITY_URI, path);
    }

    /**
     * Arguments alternate column name and value, and every value is stored as its String.valueOf
     * text, so values("interaction_id", 1) stores "1". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last pair.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Queries a single column, or an SQL expression used as one, and returns each row's text in
     * cursor order. The cursor is closed before the list is returned; with a null selection
     * callers pass no arguments.
     */
    private List<String> rows(String path, String column, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri(path), new String[]{column}, selection, args, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    @Before
    public void setUp() {
        // The helper is kept per process; each test has an application and a database of its own.
        AppContactProvider.DatabaseHelper.instance = null;
    }

    @Test
    public void addressInsertedIsQueriedBackThroughTheAuthority() {
        // The address goes in as mixed case and is later matched by its lower-case form, so the
        // test pins that stored or compared addresses ignore case.
        Uri inserted = resolver.insert(uri("app_addresses"), values("address", "Ann@Example.com", "display_name", "Ann"));
        // Stripping the trailing slash and digits must leave the bare authority URI, so the
        // returned row URI is the authority plus the new id, not a table path plus the id.
        assertEquals(AppContactProvider.AUTHORITY_URI, Uri.parse(inserted.toString().replaceAll("/\\d+$", "")));
        String id = String.valueOf(ContentUris.parseId(inserted));
        assertEquals(Arrays.asList("Ann"), rows("app_addresses", "display_name", "_id = ?", id));
        // The limit/1 path segment must still apply the caller's selection and return the same
        // row.
        assertEquals(Arrays.asList(id), rows("app_addresses/limit/1", "_id", "address = ?", "ann@example.com"));
    }

    @Test
    public void batchIsOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // Operation 1 takes its interaction_id from the id at the end of operation 0's result URI,
        // which the resolver fills in as a back reference.
        batch.add(ContentProviderOperation.newInsert(uri("app_interactions")).withValue("display_name", "Team").build());
        batch.add(ContentProviderOperation.newInsert(uri("app_interaction_addrs"))
                .withValue("contact_addr_id", 5).withValueBackReference("interaction_id", 0).build());
        // An address without its address column fails, and takes the rows before it with it.
        batch.add(ContentProviderOperation.newInsert(uri("app_addresses")).withValue("display_name", "x").build());
        // The third insert fails, yet applyBatch returns with a null result in slot 2, and neither
        // earlier insert is visible afterwards: the whole batch was rolled back.
        ContentProviderResult[] results = resolver.applyBatch(AppContactProvider.AUTHORITY_URI.getAuthority(), batch);
        assertNull(results[2]);
        assertTrue(rows("app_interactions", "_id", null).isEmpty());
        assertTrue(rows("app_interaction_addrs", "interaction_id", null).isEmpty());

        // Without the failing insert the same two operations commit, and the stored interaction_id
        // equals the id parsed from operation 0's URI.
        batch.remove(2);
        results = resolver.applyBatch(AppContactProvider.AUTHORITY_URI.getAuthority(), batch);
        assertEquals(Arrays.asList(String.valueOf(ContentUris.parseId(results[0].uri))),
                rows("app_interaction_addrs", "interaction_id", null));

        // An operation refers back only to those before it, not to its own result.
        batch.add(0, ContentProviderOperation.newInsert(uri("app_interaction_addrs"))
                .withValue("contact_addr_id", 6).withValueBackReference("interaction_id", 0).build());
        // With the new operation placed at index 0, its back reference to index 0 points at a
        // result that does not exist yet, and the test expects ArrayIndexOutOfBoundsException out
        // of applyBatch.
        try {
            resolver.applyBatch(AppContactProvider.AUTHORITY_URI.getAuthority(), batch);
            fail("a reference to its own result");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void ultraGroupIsFoundByItsIdWithTheCallersSelection() {
        // Both interactions share the display name, so the caller's selection alone would match
        // two rows; only u1 coming back shows the ultra id is combined with that selection.
        resolver.insert(uri("app_interactions"), values("display_name", "Team", "ultra_id", "u1"));
        resolver.insert(uri("app_interactions"), values("display_name", "Team", "ultra_id", "u2"));
        assertEquals(Arrays.asList("u1"), rows("app_interactions/ultra/u1", "ultra_id", "display_name = ?", "Team"));
    }

    @Test
    public void updateOfAccountAndRedoRowsChangesThem() {
        // Each table holds one row here, so an update with no selection returning 1 confirms it
        // reached that table and changed every row.
        resolver.insert(uri("app_interaction_accounts"), values("account", "a1", "interaction_id", 1));
        resolver.insert(uri("interaction_folder_mngr_redo"), values("action_type", 1, "data", "old"));
        assertEquals(1, resolver.update(uri("app_interaction_accounts"), values("account", "a2"), null, null));
        assertEquals(1, resolver.update(uri("interaction_folder_mngr_redo"), values("data", "new"), null, null));
        assertEquals(Arrays.asList("a2"), rows("app_interaction_accounts", "account", null));
        assertEquals(Arrays.asList("new"), rows("interaction_folder_mngr_redo", "data", null));
    }

    @Test
    public void interactionIsUpdatedAndDeletedByItsIdWithoutASelection() {
        // Two rows share a name; the id URI must keep update and delete to the first, so the
        // second survives both. The expected lists assume rows come back in insertion order.
        Uri team = resolver.insert(uri("app_interactions"), values("display_name", "Team"));
        resolver.insert(uri("app_interactions"), values("display_name", "Team"));
        Uri byId = uri("app_interactions/" + ContentUris.parseId(team));
        assertEquals(1, resolver.update(byId, values("display_name", "Crew"), null, null));
        assertEquals(Arrays.asList("Crew", "Team"), rows("app_interactions", "display_name", null));
        assertEquals(1, resolver.delete(byId, null, null));
        assertEquals(Arrays.asList("Team"), rows("app_interactions", "display_name", null));
    }

    private static Map<String, List<String>> tables(SQLiteDatabase db) {
        Map<String, List<String>> tables = new TreeMap<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null)) {
            while (c.moveToNext()) {
                List<String> columns = new ArrayList<>();
                try (Cursor info = db.rawQuery("pragma table_info(" + c.getString(0) + ")", null)) {
                    while (info.moveToNext()) {
                        columns.add(info.getString(1) + " " + info.getString(2) + " " + info.getInt(3)
                                + " " + info.getString(4) + " " + info.getInt(5));
                    }
                }
                tables.put(c.getString(0), columns);
            }
        }
        return tables;
    }

    /** Takes a current database back to version 22: the columns and tables later steps add go. */
    private void writeVersion22Database() {
        // Opening the helper first builds the current schema, which is then stripped back; version
        // 22 is never built from scratch.
        AppContactProvider.DatabaseHelper helper = new AppContactProvider.DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> indexes = new ArrayList<>();
        // Only indexes with SQL text are collected: those SQLite makes for UNIQUE or PRIMARY KEY
        // constraints have null sql and cannot be dropped by name. Explicit indexes must go first
        // because ALTER TABLE DROP COLUMN fails on an indexed column.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND sql IS NOT NULL", null)) {
            while (c.moveToNext()) {
                indexes.add(c.getString(0));
            }
        }
        for (String index : indexes) {
            db.execSQL("DROP INDEX " + index);
        }
        db.execSQL("DROP TABLE app_interaction_accounts");
        db.execSQL("DROP TABLE interaction_folder_mngr_redo");
        // Each row names a table first and then the columns later versions add, which is why the
        // inner loop starts at index 1.
        String[][] added = {
                {"app_interactions", "is_info_retrieved", "is_disable_autocomplete", "contact_addrs_str",
                        "keep_members_posted", "invert_avatar_on_dark_mode", "is_subscribed"},
                {"app_addresses", "is_regex_addr", "is_setting_changed", "vibrate_mode", "sound_mode",
                        "is_notifcations_enabled"},
                {"app_contact_metadata", "phonebook_version"},
                {"app_interaction_folder_info", "last_sender", "last_read", "thread_group_root", "thread_count",
                        "last_thread_read", "last_thread_flagged", "preview_message_uid", "preview_folder_name",
                        "preview_snooze_time", "preview_is_done", "last_contact_address", "last_db_version_fixed"}};
        for (String[] table : added) {
            for (int i = 1; i < table.length; i++) {
                db.execSQL("ALTER TABLE " + table[0] + " DROP COLUMN " + table[i]);
            }
        }
        // Version 22 kept the account on the interaction itself; the upgrade is expected to move
        // it into app_interaction_accounts.
        db.execSQL("ALTER TABLE app_interactions ADD account TEXT");
        // One person seen in two accounts, as two interactions.
        db.execSQL("INSERT INTO app_interactions (_id, display_name, account) VALUES (1, 'Ann', 'a1'), (2, 'Ann', 'a2')");
        db.execSQL("INSERT INTO app_addresses (_id, address) VALUES (7, 'ann@example.com')");
        // Address 7 is linked to both interactions, so both rows share that address.
        db.execSQL("INSERT INTO app_interaction_addrs (contact_addr_id, interaction_id) VALUES (7, 1), (7, 2)");
        // Setting version 22 before closing means the next open of this file runs onUpgrade from
        // 22 to the current version.
        db.setVersion(22);
        helper.close();
    }

    @Test
    public void oldDatabaseIsUpgradedToTheFreshTablesWithItsInteractionsMerged() {
        // The first resolver query below reopens the database, which runs the upgrade.
        writeVersion22Database();

        // After the merge only interaction 1 remains, its address links point at 1, each old
        // account becomes a row tied to 1, and temp_old_contact_mapping records old id 2 mapped to
        // new id 1.
        assertEquals(Arrays.asList("1"), rows("app_interactions", "_id", null));
        assertEquals(Arrays.asList("1"), rows("app_interaction_addrs", "interaction_id", null));
        assertEquals(Arrays.asList("a1 1", "a2 1"),
                rows("app_interaction_accounts", "account || ' ' || interaction_id", null));
        assertEquals(Arrays.asList("2 1"), rows("temp_old_contact_mapping", "old_id || ' ' || new_id", null));
        // A delete on the mapping table through the resolver returns -1, not a row count.
        assertEquals(-1, resolver.delete(uri("temp_old_contact_mapping"), null, null));

        // A fresh in-memory database given onCreate is the reference schema; the upgraded file
        // must match it table for table and column for column.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        new AppContactProvider.DatabaseHelper(context).onCreate(fresh);
        assertEquals(tables(fresh), tables(AppContactProvider.DatabaseHelper.getInstance(context).getReadableDatabase()));
    }
}
