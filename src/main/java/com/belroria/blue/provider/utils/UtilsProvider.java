/*
 * Keeps two SQLite tables, InboundHistory and InboundPending, and serves both through one
 * ContentProvider, each as a collection URI or a numeric-id row URI. URI_MATCHER codes 1 and 2
 * address history and codes 3 and 4 address pending. Each operation maps the code to a table name
 * and, for codes 2 and 4, adds an _id condition. onCreate opens the writable database into the
 * shared field that all operations use. Inserts are accepted only on collection URIs, bulkInsert
 * runs as one transaction, and writes notify the content resolver.
 */
package com.belroria.blue.provider.utils;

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

public class UtilsProvider extends ContentProvider {

    public static class HistoryUri {
        /**
         * Collection URI for history; insert appends new row ids to it, so it must match the
         * authority and table name in URI_MATCHER.
         */
        public static final Uri URI = Uri.parse("content://me.bluemail.lite.provider.Utils/InboundHistory");
    }

    public static class PendingUri {
        /**
         * Collection URI for pending; insert appends new row ids to it, like HistoryUri.
         */
        public static final Uri URI = Uri.parse("content://me.bluemail.lite.provider.Utils/InboundPending");
    }

    private static final String BLUE_MAIL_MAIL_UTILS_AUTHORITY = "me.bluemail.lite.provider.Utils";
    private static final String HISTORY_TABLE_NAME = "InboundHistory";
    private static final String PENDING_TABLE_NAME = "InboundPending";

    /**
     * Assigned in onCreate and shared by every operation; it is null before onCreate runs.
     */
    public SQLiteDatabase database;


    public static class UtilsDatabaseHelper extends SQLiteOpenHelper {

        public UtilsDatabaseHelper(Context context) {
            // Schema version 4; onUpgrade chooses what to do based on the target version it is
            // given.
            super(context, "UtilsDb", null, 4);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // SQLite fills created_at with the local time at insert when the caller leaves it out;
            // the pending table has no timestamp column.
            db.execSQL(" CREATE TABLE " + HISTORY_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " account_uuid TEXT NOT NULL, contact_type TEXT NOT NULL, address TEXT NOT NULL, " +
                    "Folder TEXT, created_at TIMESTAMP DEFAULT (datetime('now','localtime')))");
            db.execSQL(" CREATE TABLE " + PENDING_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " account_uuid TEXT NOT NULL, contact_type TEXT NOT NULL, Folder TEXT, address TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A target version of 1 or lower rebuilds both tables empty. Because the constructor
            // always passes 4, every upgrade actually takes the migrating branch below.
            if (newVersion <= 1) {
                db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + PENDING_TABLE_NAME);
                onCreate(db);
            } else if(newVersion <= 4) {
                // move existing history rows into the pending table, then recreate the history table
                db.execSQL("INSERT INTO " + PENDING_TABLE_NAME
                        + " (account_uuid, address, contact_type, Folder) SELECT account_uuid, address, contact_type, Folder " +
                        "FROM " + HISTORY_TABLE_NAME);

                db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE_NAME);

                // This DDL must stay identical to the history statement in onCreate, so that
                // upgraded and freshly created databases end up with the same schema; the rebuilt
                // table starts empty.
                db.execSQL(" CREATE TABLE " + HISTORY_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " account_uuid TEXT NOT NULL, contact_type TEXT NOT NULL, address TEXT NOT NULL, " +
                        "Folder TEXT, created_at TIMESTAMP DEFAULT (datetime('now','localtime')))");


            }
        }

    }

    public static final UriMatcher URI_MATCHER;

    static {
        // Codes 1 and 3 are the history and pending collections; codes 2 and 4 are a single row in
        // each, where "#" matches digits only. Any other URI falls to the default branches, which
        // throw.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(BLUE_MAIL_MAIL_UTILS_AUTHORITY, HISTORY_TABLE_NAME, 1);
        URI_MATCHER.addURI(BLUE_MAIL_MAIL_UTILS_AUTHORITY, HISTORY_TABLE_NAME + "/#", 2);
        URI_MATCHER.addURI(BLUE_MAIL_MAIL_UTILS_AUTHORITY, PENDING_TABLE_NAME, 3);
        URI_MATCHER.addURI(BLUE_MAIL_MAIL_UTILS_AUTHORITY, PENDING_TABLE_NAME + "/#", 4);
    }

    @Override
    public boolean onCreate() {
        final UtilsDatabaseHelper dbHelper = new UtilsDatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String orderBy;

        // Each case sets the table and, for codes 2 and 4, adds _id=<last segment>; orderBy falls
        // back to _id when sortOrder is null or "". For example, …/InboundPending/3 queries
        // pending rows with _id=3 in id order.
        switch (URI_MATCHER.match(uri)) {
            case 1:  // history table
                qb.setTables(HISTORY_TABLE_NAME);
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                } else {
                    orderBy = "_id";
                }

                break;
            case 2:  // single history row
                qb.setTables(HISTORY_TABLE_NAME);
                qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                } else {
                    orderBy = "_id";
                }
                break;
            case 3: // pending table
                qb.setTables(PENDING_TABLE_NAME);
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                } else {
                    orderBy = "_id";
                }
                break;
            case 4: // single pending row
                qb.setTables(PENDING_TABLE_NAME);
                qb.appendWhere("_id" + "=" + uri.getLastPathSegment());
                if (!TextUtils.isEmpty(sortOrder)) {
                    orderBy = sortOrder;
                } else {
                    orderBy = "_id";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, orderBy);
        // Observers of the request URI are registered with descendants included, so they also hear
        // the item URIs that insert notifies.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes (1 and 3) return dir MIME types and row codes (2 and 4) return item
        // types, one pair for each table.
        switch (URI_MATCHER.match(uri)) {
            case 1: // history table
                return "vnd.android.cursor.dir/vnd.com.trtf.blue.provider.inbound.history";
            case 2: // single history row
                return "vnd.android.cursor.item/vnd.com.trtf.blue.provider.inbound.history";
            case 3: // pending table
                return "vnd.android.cursor.dir/vnd.com.trtf.blue.provider.inbound.pending";
            case 4: // single pending row
                return "vnd.android.cursor.item/vnd.com.trtf.blue.provider.inbound.pending";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String tableName;
        Uri contentUri;

        // Only the collection codes 1 and 3 are accepted here; an item URI such as
        // …/InboundHistory/4 throws IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case 1: // history table
                tableName = HISTORY_TABLE_NAME;
                contentUri = HistoryUri.URI;
                break;
            case 3: // pending table
                tableName = PENDING_TABLE_NAME;
                contentUri = PendingUri.URI;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Returns -1 on failure, for example when account_uuid, contact_type or address is
        // missing, since those columns are NOT NULL; that leads to the SQLException below.
        final long rowId = database.insert(tableName, "", initialValues);

        if (rowId > 0) {
            // The URI is built from the fixed collection constant, not from the incoming URI; for
            // example, new pending row 9 gives …/InboundPending/9.
            Uri insertedUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(insertedUri, null);
            return insertedUri;
        }

        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName;
        int numInserted = 0;

        switch (URI_MATCHER.match(uri)) {
            case 1: // history table
                tableName = HISTORY_TABLE_NAME;
                break;
            case 3: // pending table
                tableName = PENDING_TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }



        // The batch is all-or-nothing. insertOrThrow throws on the first bad row, and because
        // setTransactionSuccessful is then never reached, endTransaction in the finally block
        // rolls back the rows already written and the exception propagates.
        database.beginTransaction();
        try {
            for (ContentValues cv : values) {
                long newID = database.insertOrThrow(tableName, "", cv);
                // insertOrThrow already throws on a failed insert; this check also rejects any id
                // that is not positive.
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            database.setTransactionSuccessful();
            // One notification covers the whole batch on the collection URI instead of one per
            // row, and it is sent only after every row succeeded.
            getContext().getContentResolver().notifyChange(uri, null);
            // On success, returns the array length; an empty array commits nothing and returns 0.
            numInserted = values.length;
        } finally {
            database.endTransaction();
        }
        return numInserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = null;
        String pk = null;
        int count;

        String id;
        // The id is read for every URI but used only when pk is set (codes 2 and 4); for example,
        // …/InboundHistory/6 gives "6".
        id = uri.getLastPathSegment();

        switch (URI_MATCHER.match(uri)) {
            case 1: // history table
                tableName = HISTORY_TABLE_NAME;
                break;
            case 2: // single history row
                tableName = HISTORY_TABLE_NAME;
                pk = "_id";
                break;
            case 3: // pending table
                tableName = PENDING_TABLE_NAME;
                break;
            case 4: // single pending row
                tableName = PENDING_TABLE_NAME;
                pk = "_id";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null pk means a collection URI, so only the caller's selection applies; a null
        // selection updates every row of the table.
        if (pk == null) {
            count = database.update(tableName, values, selection, selectionArgs);
        } else {
            // For example, id 6 with selection "Folder = ?" becomes "_id = 6 AND (Folder = ?)",
            // and selectionArgs bind only to the caller's placeholders.
            count = database.update(tableName, values, pk + " = " + id
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
        }

        // A change is announced even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = null;
        String pk = null;
        int count;

        String id;
        // The id is read the same way as in update and is used only for the row codes 2 and 4.
        id = uri.getLastPathSegment();

        switch (URI_MATCHER.match(uri)) {
            case 1: // history table
                tableName = HISTORY_TABLE_NAME;
                break;
            case 2: // single history row
                tableName = HISTORY_TABLE_NAME;
                pk = "_id";
                break;
            case 3: // pending table
                tableName = PENDING_TABLE_NAME;
                break;
            case 4: // single pending row
                tableName = PENDING_TABLE_NAME;
                pk = "_id";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // For a collection URI, a null selection deletes every row of the chosen table.
        if (pk == null) {
            count = database.delete(tableName, selection, selectionArgs);
        } else {
            // The WHERE clause is built like update's: the id is ANDed with the caller's selection
            // in parentheses.
            count = database.delete(tableName, pk + " = " + id
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
