/*
 * Stores mail rules in one SQLite table and serves them through a ContentProvider. onCreate opens
 * a writable database through the nested helper and keeps it in the shared database field, which
 * every other method uses. URI_MATCHER maps the collection URI to code 1 and a numeric-id URI to
 * code 2. query, update and delete branch on that code and add an _id condition for code 2, while
 * insert does not consult the matcher. Each write method notifies the content resolver, so cursors
 * registered through setNotificationUri can refresh.
 */
package com.belroria.blue.provider.mailrules.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class MailRulesProvider extends ContentProvider {

    /**
     * Collection URI whose authority and path match the matcher entries below; insert appends new
     * row ids to it, so the three must stay in step.
     */
    public static final Uri MAIL_RULES_URI = Uri.parse("content://me.bluemail.lite.provider.MailRules/mailrules");

    private static final String BLUE_MAIL_MAIL_RULES_AUTHORITY = "me.bluemail.lite.provider.MailRules";
    public static final String MAIL_RULES_TABLE_NAME = "mailrules";

    /**
     * Assigned in onCreate and shared by every query and write method; it is null before onCreate
     * runs.
     */
    public SQLiteDatabase database;


    public static class MailRulesDatabaseHelper extends SQLiteOpenHelper {
        public MailRulesDatabaseHelper(Context context) {
            // Opens the database file "rulesdb" at schema version 1; raising this number makes
            // onUpgrade run, and onUpgrade throws away all stored rules.
            super(context, "rulesdb", null, 1);

        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // _id is the key that item URIs address; account and address are NOT NULL, so an
            // insert that lacks either one fails, and insert then throws.
            db.execSQL(" CREATE TABLE " + MAIL_RULES_TABLE_NAME
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " account TEXT NOT NULL, address TEXT NOT NULL, source_folder TEXT, destination_folder TEXT, " +
                    "name TEXT, priority INTEGER, created_at INTEGER, type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades do not migrate data: the table and its rows are dropped and the current
            // schema is created again.
            db.execSQL("DROP TABLE IF EXISTS " + MAIL_RULES_TABLE_NAME);
            onCreate(db);
        }

    }

    public static final UriMatcher URI_MATCHER;

    static {
        // Code 1 is the whole table; code 2 is the table path followed by digits ("#" matches
        // numbers only). Any other URI yields NO_MATCH and reaches the default branches, which
        // throw.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(BLUE_MAIL_MAIL_RULES_AUTHORITY, MAIL_RULES_TABLE_NAME, 1);
        URI_MATCHER.addURI(BLUE_MAIL_MAIL_RULES_AUTHORITY, MAIL_RULES_TABLE_NAME + "/#", 2);
    }

    @Override
    public boolean onCreate() {
        MailRulesDatabaseHelper dbHelper = new MailRulesDatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(MAIL_RULES_TABLE_NAME);

        switch (URI_MATCHER.match(uri)) {
            case 1:  // all rules
                // no filter
                break;
            case 2:  // single rule by id
                qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // When sortOrder is null or "", rows are ordered by _id, which with AUTOINCREMENT keys is
        // the order they were inserted.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id";
        } else {
            orderBy = sortOrder;
        }

        Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, orderBy);
        // The cursor registers with descendants included, so a cursor over the collection also
        // hears item URIs such as the one insert announces.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1: // all rules
                // The collection (code 1) gets a dir MIME type and a single id (code 2) gets an
                // item type, following the Android cursor convention.
                return "vnd.android.cursor.dir/vnd.com.trtf.blue.mailrules.provider.rules";
            case 2: // single rule by id
                return "vnd.android.cursor.item/vnd.com.trtf.blue.mailrules.provider.rules";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // SQLiteDatabase.insert returns -1 on failure, and any result that is not positive leads
        // to the SQLException below.
        final long rowId = database.insert(MAIL_RULES_TABLE_NAME, "", initialValues);

        if (rowId > 0) {
            // For example, new row 12 gives …/mailrules/12, which the matcher recognises as code
            // 2.
            Uri insertedUri = ContentUris.withAppendedId(MAIL_RULES_URI, rowId);
            getContext().getContentResolver().notifyChange(insertedUri, null);
            return insertedUri;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;

        String id;
        switch (URI_MATCHER.match(uri)) {
            case 1:  // all rules
                count = database.update(MAIL_RULES_TABLE_NAME, values, selection, selectionArgs);
                break;
            case 2:  // single rule by id
                // Segment 1 is the id because the path is mailrules/<id>. For example, mailrules/5
                // with selection "type = ?" becomes "_id = 5 AND (type = ?)", and the parentheses
                // keep an OR inside the caller's selection from loosening the id restriction.
                id = uri.getPathSegments().get(1);
                count = database.update(MAIL_RULES_TABLE_NAME, values, "_id" + " = " + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A change is announced even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;

        String id;
        switch (URI_MATCHER.match(uri)) {
            case 1:  // all rules
                // With a null selection, every rule row is deleted.
                count = database.delete(MAIL_RULES_TABLE_NAME, selection, selectionArgs);
                break;
            case 2:  // single rule by id
                id = uri.getPathSegments().get(1);
                // Builds the WHERE clause the same way as update: the id is ANDed with the
                // caller's selection in parentheses.
                count = database.delete(MAIL_RULES_TABLE_NAME, "_id" + " = " + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
