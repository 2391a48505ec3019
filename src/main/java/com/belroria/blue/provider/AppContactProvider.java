/*
 * Serves a SQLite store of interactions, addresses, the links between them, contact metadata,
 * per-folder interaction summaries, account links, recent searches and a redo queue through the
 * ContentProvider interface. Each incoming URI is turned into an integer code by the static
 * UriMatcher, and query, insert, bulkInsert, update and delete switch on that code to choose a
 * table, a join or an extra where clause. Every entry point first calls ensureDatabase, which
 * opens the single writable database from the process-wide DatabaseHelper and keeps it in a field
 * for all later calls. Writes that change rows send a change notification through the content
 * resolver. DatabaseHelper builds the full schema for a new file and, on upgrade, applies numbered
 * steps in order, one of which merges interactions with identical address sets before their
 * account column moves into its own table.
 */
package com.belroria.blue.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.belroria.blue.Blue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppHelper;
import unnamed.AppInteraction;
import unnamed.CursorContentHelper;
import unnamed.LocalFolderStore;
import unnamed.Recipient;

public class AppContactProvider extends ContentProvider {

    /**
     * Shared, static matcher filled once by the static block when the class loads. A URI that fits
     * no registered pattern yields NO_MATCH, which is -1, and every CRUD switch below sends that
     * to its default branch, which throws IllegalArgumentException.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes that the static block attaches to URI patterns and that each CRUD method uses as
     * case labels to decide which table or join to touch.
     */
    private static final int APP_INTERACTIONS = 0;
    private static final int APP_INTERACTIONS_ID = 1;
    private static final int APP_ADDRESSES = 2;
    private static final int APP_INTERACTION_GROUPS = 3;
    private static final int RECENT_SEARCHES = 4;
    private static final int APP_INTERACTION_ADDRS = 5;
    private static final int APP_CONTACT_METADATA = 6;
    private static final int APP_INTERACTION_FOLDER_INFO = 7;
    private static final int ACCOUNT_UPDATED_CHANGESET_INFO = 8;
    private static final int ULTRA_GROUP_APP_CONTACT = 9;
    private static final int APP_INTERACTION_ACCOUNTS = 10;
    private static final int TEMP_OLD_CONTACT_MAP = 11;
    private static final int APP_INTERACTION_ADDRESSES = 13;
    private static final int APP_INTERACTION_NO_ACCOUNTS = 14;
    private static final int APP_INTERACTION_ADDRS_NO_ACCOUNTS = 15;
    private static final int INTERACTION_FOLDER_MNGR_REDO = 16;
    private static final int APP_INTERACTIONS_AND_ADDRESSES = 17;
    private static final int APP_ADDRESSES_CONTACT_METADATA = 18;
    private static final int APP_ADDRESSES_LIMIT = 2;
    private static final int APP_INTERACTIONS_AND_ADDRESSES_SUGGEST = 19;

    private static final String CONTENT_AUTHORITY = "me.bluemail.lite.provider.appcontact";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * Table names double as URI path segments, so a table and the path that reaches it share one
     * string.
     */
    private static final String APP_ADDRESS_TABLE = "app_addresses";
    private static final String APP_INTERACTION_TABLE = "app_interactions";
    private static final String APP_INTERACTION_ADDRS_TABLE = "app_interaction_addrs";
    private static final String APP_CONTACT_METADATA_TABLE = "app_contact_metadata";
    private static final String APP_INTERACTION_FOLDER_INFO_TABLE = "app_interaction_folder_info";
    private static final String ACCOUNT_UPDATED_CHANGESET_TABLE = "account_updated_changeset";
    private static final String APP_INTERACTION_ACCOUNTS_TABLE = "app_interaction_accounts";
    private static final String TEMP_OLD_CONTACT_MAPPING_TABLE = "temp_old_contact_mapping";
    private static final String INTERACTION_FOLDER_MNGR_REDO_TABLE = "interaction_folder_mngr_redo";
    private static final String RECENT_SEARCHES_TABLE = "recent_searches";

    /**
     * Null until ensureDatabase runs, then reused for the life of the provider; every method that
     * touches it calls ensureDatabase first.
     */
    public SQLiteDatabase database;

    /**
     * Column order is fixed: 0 is the interaction _id, 1 the metadata source, 2 the interaction
     * account, 3 the address, 4 the address display_name and 5 is_cluster. migrateContactMappings
     * reads its cursor by these positions, so reordering the array changes what that migration
     * reads.
     */
    public static final String[] projection;

    static {

        projection = new String[] {
            APP_INTERACTION_TABLE + "._id",
            APP_CONTACT_METADATA_TABLE + ".source",
            APP_INTERACTION_TABLE + ".account",
            APP_ADDRESS_TABLE + ".address",
            APP_ADDRESS_TABLE + ".display_name",
            APP_INTERACTION_TABLE + ".is_cluster"
        };

        // The plain table path reaches the whole interactions table, narrowed only by the caller's
        // selection.
        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_TABLE, APP_INTERACTIONS);

        // The # wildcard matches only a segment of digits, so the id that query places directly
        // into its where clause is always numeric.
        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_TABLE + "/#", APP_INTERACTIONS_ID);

        // groups is literal text and cannot collide with the id pattern, because # never matches
        // letters.
        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_TABLE + "/groups", APP_INTERACTION_GROUPS);

        uriMatcher.addURI(CONTENT_AUTHORITY, APP_ADDRESS_TABLE, APP_ADDRESSES);

        uriMatcher.addURI(CONTENT_AUTHORITY, RECENT_SEARCHES_TABLE, RECENT_SEARCHES);

        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_ADDRS_TABLE, APP_INTERACTION_ADDRS);

        uriMatcher.addURI(CONTENT_AUTHORITY, APP_CONTACT_METADATA_TABLE, APP_CONTACT_METADATA);

        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_FOLDER_INFO_TABLE, APP_INTERACTION_FOLDER_INFO);

        uriMatcher.addURI(CONTENT_AUTHORITY, ACCOUNT_UPDATED_CHANGESET_TABLE, ACCOUNT_UPDATED_CHANGESET_INFO);

        // The * wildcard accepts any single segment; query binds it as the ultra_id argument
        // rather than writing it into SQL.
        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_TABLE + "/ultra/*", ULTRA_GROUP_APP_CONTACT);

        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_ACCOUNTS_TABLE, APP_INTERACTION_ACCOUNTS);

        uriMatcher.addURI(CONTENT_AUTHORITY, TEMP_OLD_CONTACT_MAPPING_TABLE, TEMP_OLD_CONTACT_MAP);

        // Any segment after addrs is read by query as an interaction id and escaped as a string
        // literal.
        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_TABLE + "/addrs/*", APP_INTERACTION_ADDRESSES);

        // The no_acct patterns reach interactions, or their address links, that have no matching
        // account row.
        uriMatcher.addURI(CONTENT_AUTHORITY, APP_INTERACTION_TABLE + "/no_acct", APP_INTERACTION_NO_ACCOUNTS);

        uriMatcher.addURI(
            CONTENT_AUTHORITY,
            APP_INTERACTION_ADDRS_TABLE + "/no_acct",
            APP_INTERACTION_ADDRS_NO_ACCOUNTS);

        uriMatcher.addURI(
            CONTENT_AUTHORITY, INTERACTION_FOLDER_MNGR_REDO_TABLE, INTERACTION_FOLDER_MNGR_REDO);

        // joined returns interactions combined with their address links, addresses, account rows
        // and metadata.
        uriMatcher.addURI(
                CONTENT_AUTHORITY, APP_INTERACTION_TABLE + "/joined", APP_INTERACTIONS_AND_ADDRESSES);
        // limit/# is read by query as a row limit on the address table.
        uriMatcher.addURI(
                CONTENT_AUTHORITY, APP_ADDRESS_TABLE + "/limit/#", APP_ADDRESSES_LIMIT);
        uriMatcher.addURI(
                CONTENT_AUTHORITY, APP_ADDRESS_TABLE + "/contact_metadata", APP_ADDRESSES_CONTACT_METADATA);
        // Same join as joined, plus a row limit and a group by on address, so each address comes
        // back once.
        uriMatcher.addURI(
                CONTENT_AUTHORITY, APP_INTERACTION_TABLE + "/joined/limit/#", APP_INTERACTIONS_AND_ADDRESSES_SUGGEST);
        }

        /**
         * Returns the shared static array itself, not a copy, so a caller that writes into it
         * changes what every later user of the projection sees.
         */
        public static String[] getProjection() {
        return projection;
    }
        
    /**
     * Runs the whole batch inside one transaction on this provider's database; each operation
     * calls back into insert, update or delete here, whose statements then run inside that open
     * transaction. If any operation throws OperationApplicationException, setTransactionSuccessful
     * is skipped, so endTransaction rolls back every change of the batch; the error is passed to
     * Blue.notifyException with a description instead of being rethrown. Other exceptions, such as
     * SQLException, pass through the finally block, roll back the same way and propagate.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        int i = 0;
        // Must come before beginTransaction, because the database field is still null until the
        // first call of any entry point.
        ensureDatabase();
        database.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                // Each operation may refer back only to the results before its own.
                results[i] = operation.apply(this, results, i);
                i++;
            }
            // Reached only when every operation applied without throwing; this is what makes
            // endTransaction commit instead of roll back.
            database.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            Map<String, String> appData = new HashMap<String, String>();
            appData.put("description", "Failed processing a batch of ContentProvider operations on AppContactProvider");
            Blue.notifyException(e, appData);
        } finally {
            database.endTransaction();
        }
        return results;
        }
            
    /**
     * Opens the database on first use through the DatabaseHelper singleton and caches it in the
     * field; later calls see a non-null field and do nothing. getWritableDatabase is also the call
     * that makes the helper run onCreate for a new file or onUpgrade for an older version.
     */
    public final void ensureDatabase() {
        if (database == null) {
            database = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
        }
        }
            
    /**
     * Does no work and reports success; the database is opened later, on the first CRUD call,
     * through ensureDatabase.
     */
    @Override
    public boolean onCreate() {
            
        return true;
        }
            
    /**
     * Inserts every value set into the table chosen by the URI as one transaction. insertOrThrow
     * raises on a constraint failure and a non-positive row id raises too, so a single failing row
     * leaves setTransactionSuccessful unreached and the whole batch is rolled back before the
     * exception reaches the caller. On success the request URI is notified once and values.length
     * is returned. Id, join and no-account patterns have no case here and throw.
     */
    @Override
        public int bulkInsert(Uri uri, ContentValues[] values) {
        ensureDatabase();
        String tablename;
        switch (uriMatcher.match(uri)) {
            case APP_INTERACTIONS:
            tablename = APP_INTERACTION_TABLE;
                break;
            case APP_ADDRESSES:
                tablename = APP_ADDRESS_TABLE;
                break;
            case RECENT_SEARCHES:
                tablename = RECENT_SEARCHES_TABLE;
                break;
            case APP_INTERACTION_ADDRS:
                tablename = APP_INTERACTION_ADDRS_TABLE;
                break;
            case APP_CONTACT_METADATA:
                tablename = APP_CONTACT_METADATA_TABLE;
                break;
            case APP_INTERACTION_FOLDER_INFO:
                tablename = APP_INTERACTION_FOLDER_INFO_TABLE;
                break;
            case ACCOUNT_UPDATED_CHANGESET_INFO:
                tablename = ACCOUNT_UPDATED_CHANGESET_TABLE;
                break;
            // The temporary mapping table is only filled during migration, so this entry point
            // writes nothing and answers -1 before any transaction starts.
            case TEMP_OLD_CONTACT_MAP: {
                return -1;
                }
            case APP_INTERACTION_ACCOUNTS:
                tablename = APP_INTERACTION_ACCOUNTS_TABLE;
                break;
            case INTERACTION_FOLDER_MNGR_REDO:
                tablename = INTERACTION_FOLDER_MNGR_REDO_TABLE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Everything from here on is undone together if one row fails, since the finally block
        // ends the transaction without marking it successful.
        database.beginTransaction();
        try {
            for (ContentValues cv : values) {
                long newID = database.insertOrThrow(tablename, "", cv);
                // A repeated address and interaction pair in app_interaction_addrs already throws
                // from insertOrThrow because of that table's composite primary key.
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            database.setTransactionSuccessful();
            // One notification for the whole batch, on the request URI rather than per row.
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } finally {
            database.endTransaction();
        }
    }
            
    /**
     * Builds an SQLiteQueryBuilder for the URI code: it sets a table or join expression, may add a
     * fixed where clause, and may set a limit taken from the path or a group by, then runs the
     * caller's projection, selection, arguments and sort order against it. The builder wraps any
     * appended where clause in parentheses and ANDs it with the caller's selection. The cursor is
     * registered for notifications on the request URI, so a notifyChange on that URI from the
     * write methods tells its observers to reload.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        ensureDatabase();
        // Both stay null, meaning no limit and no grouping, unless the joined or address limit
        // cases below set them.
        String limit = null;
        String groupBy = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String joinStatement;
        // AppHelper decides the join kind for the address joins: an inner join drops interactions
        // or addresses that have no matching link row, while a left join keeps them with null
        // columns from the missing side.
        if (AppHelper.isInnerJoinEnabled()) {
            joinStatement = " JOIN ";
        } else {
            joinStatement = " LEFT JOIN ";
        }
        switch (uriMatcher.match(uri)) {
        case APP_INTERACTIONS:
        case APP_INTERACTIONS_ID:
        case APP_INTERACTION_GROUPS:
        case ULTRA_GROUP_APP_CONTACT:
            qb.setTables(APP_INTERACTION_TABLE);
            // uriMatcher.match is called again to tell the four codes apart after the shared table
            // setup; the plain interactions code adds no clause.
            if (uriMatcher.match(uri) == APP_INTERACTIONS_ID) {
                // Writing the segment straight into SQL relies on the # pattern, which admitted
                // only digits for this code.
                qb.appendWhere(APP_INTERACTION_TABLE + "._id = " + uri.getLastPathSegment());
            } else if (uriMatcher.match(uri) == APP_INTERACTION_GROUPS) {
                qb.appendWhere("is_group = 1");
            } else if (uriMatcher.match(uri) == ULTRA_GROUP_APP_CONTACT) {
                // The ultra id comes from the last path segment and is added to the caller's
                // arguments as a bound value, not spliced into the SQL. The builder puts this
                // where clause before the caller's selection, so its value is bound first.
                qb.appendWhere(APP_INTERACTION_TABLE + ".ultra_id = ?");
                int len = 0;
                // Example: selectionArgs {"x"} with last segment "u7" become {"u7", "x"}, so
                // ultra_id = ? takes u7 and the caller's own placeholder still takes x. With no
                // caller arguments the array is just {"u7"}.
                if (selectionArgs != null) {
                    len = selectionArgs.length + 1;
                    String[] newSelectionArgs = new String[len];
                    for (int i = 0; i < selectionArgs.length; i++) {
                        newSelectionArgs[i + 1] = selectionArgs[i];
                    }
                    newSelectionArgs[0] = uri.getLastPathSegment();
                    selectionArgs = newSelectionArgs;
                } else {
                    selectionArgs = new String[] {
                            uri.getLastPathSegment()
                    };
                }
            }
            break;
        // Address links whose interaction has no account row: the left join leaves the account's
        // interaction_id NULL when none exists, and a joined interaction_id of 0 is counted as no
        // account as well. The builder parenthesises this OR before ANDing the caller's selection,
        // so the two tests stay grouped.
        case APP_INTERACTION_ADDRS_NO_ACCOUNTS:
            qb.setTables(APP_INTERACTION_ADDRS_TABLE
                    + " LEFT JOIN app_interaction_accounts ON (app_interaction_accounts.interaction_id = app_interaction_addrs.interaction_id)");
            qb.appendWhere("app_interaction_accounts.interaction_id = 0 OR app_interaction_accounts.interaction_id IS NULL");
            break;
        case INTERACTION_FOLDER_MNGR_REDO:
            qb.setTables(INTERACTION_FOLDER_MNGR_REDO_TABLE);
            break;
        case APP_INTERACTION_NO_ACCOUNTS:
            // Same no-account test, applied to the interactions themselves instead of their
            // address links.
            qb.setTables(APP_INTERACTION_TABLE
                    + " LEFT JOIN app_interaction_accounts ON (app_interaction_accounts.interaction_id = app_interactions._id)");
            qb.appendWhere("app_interaction_accounts.interaction_id = 0 OR app_interaction_accounts.interaction_id IS NULL");
            break;
        case APP_INTERACTIONS_AND_ADDRESSES:
        case APP_INTERACTIONS_AND_ADDRESSES_SUGGEST: {
            // Chain of joins: interactions to their address links to addresses, with joinStatement
            // choosing inner or left for those two steps; account rows are always inner-joined, so
            // an interaction without any account row never appears; metadata is left-joined, so
            // addresses without metadata still appear with null metadata columns. An interaction
            // with several addresses or accounts yields one row per combination.
            qb.setTables(APP_INTERACTION_TABLE + joinStatement + APP_INTERACTION_ADDRS_TABLE
                    + " ON (" + APP_INTERACTION_ADDRS_TABLE + ".interaction_id = "
                    + APP_INTERACTION_TABLE + "._id)" + joinStatement + APP_ADDRESS_TABLE + " ON ("
                    + APP_INTERACTION_ADDRS_TABLE + ".contact_addr_id = "
                    + APP_ADDRESS_TABLE + "._id) JOIN " + APP_INTERACTION_ACCOUNTS_TABLE + " ON ("
                    + APP_INTERACTION_ACCOUNTS_TABLE + ".interaction_id = "
                    + APP_INTERACTION_TABLE + "._id) LEFT JOIN " + APP_CONTACT_METADATA_TABLE + " ON ("
                    + APP_CONTACT_METADATA_TABLE + ".contact_addr_id = "
                    + APP_ADDRESS_TABLE + "._id" + ")");
                    
            // The suggest path app_interactions/joined/limit/20 has four segments with limit at
            // index 2, so limit becomes "20". The plain joined path has only two segments and gets
            // no limit.
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 3 && "limit".equalsIgnoreCase(pathSegments.get(2))) {
                limit = pathSegments.get(3);
            }
            
            // Grouping by address folds the per-combination rows to one row per address; the other
            // selected columns then come from one row of each group.
            if (uriMatcher.match(uri) == APP_INTERACTIONS_AND_ADDRESSES_SUGGEST) {
                groupBy = APP_ADDRESS_TABLE + ".address";
            }
        }
            break;
        case APP_INTERACTION_ADDRESSES:
            // Addresses linked to one interaction. appendWhereEscapeString writes the segment as a
            // quoted SQL string literal, so 42 becomes '42' and a quote inside the segment cannot
            // end the literal; SQLite applies the column's integer affinity when comparing it.
            qb.setTables(APP_ADDRESS_TABLE + joinStatement + APP_INTERACTION_ADDRS_TABLE
                    + " ON (" + APP_INTERACTION_ADDRS_TABLE + ".contact_addr_id = "
                    + APP_ADDRESS_TABLE + "._id)");
            qb.appendWhere(APP_INTERACTION_ADDRS_TABLE + ".interaction_id = ");
            qb.appendWhereEscapeString(uri.getLastPathSegment());
            break;
        case APP_INTERACTION_ADDRS:
            qb.setTables(APP_INTERACTION_ADDRS_TABLE);
            break;
        case APP_ADDRESSES_LIMIT:
            // The path app_addresses/limit/10 has three segments with limit at index 1, so limit
            // becomes "10"; a path without that shape leaves the limit null.
            List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() > 2 && "limit".equalsIgnoreCase(pathSegments.get(1))) {
                    limit = pathSegments.get(2);
                }
            qb.setTables(APP_ADDRESS_TABLE);
            break;
    case RECENT_SEARCHES:
        qb.setTables(RECENT_SEARCHES_TABLE);
        break;
    case APP_CONTACT_METADATA:
        qb.setTables(APP_CONTACT_METADATA_TABLE);
            break;
    case APP_ADDRESSES_CONTACT_METADATA:
        // Addresses with their metadata rows; with an inner join, addresses lacking metadata are
        // left out, and an address with several metadata rows appears once per row.
        qb.setTables(APP_ADDRESS_TABLE + joinStatement + APP_CONTACT_METADATA_TABLE
                + " ON (" + APP_ADDRESS_TABLE + "._id = " + APP_CONTACT_METADATA_TABLE
                + ".contact_addr_id)");
            break;
        case APP_INTERACTION_FOLDER_INFO:
        qb.setTables(APP_INTERACTION_FOLDER_INFO_TABLE);
        break;
    case ACCOUNT_UPDATED_CHANGESET_INFO:
        qb.setTables(ACCOUNT_UPDATED_CHANGESET_TABLE);
        break;
    case APP_INTERACTION_ACCOUNTS:
        qb.setTables(APP_INTERACTION_ACCOUNTS_TABLE);
        break;
    // Gives read access to the mapping rows written by migrateContactMappings for as long as that
    // table exists.
    case TEMP_OLD_CONTACT_MAP:
        qb.setTables(TEMP_OLD_CONTACT_MAPPING_TABLE);
        break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Having is always null here; groupBy and limit are whatever the chosen case set, null
        // otherwise.
        Cursor c = qb.query(database, projection, selection, selectionArgs, groupBy, null, sortOrder,
            limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
        }
            
    /**
     * Returns null for every URI, so this provider reports no MIME type.
     */
    @Override
    public String getType(Uri uri) {
            
        return null;
        }
            
    /**
     * Inserts one row into the table picked by the URI. A positive row id is appended to
     * AUTHORITY_URI, giving for example AUTHORITY_URI/42, and that URI is both notified and
     * returned; the table name is not part of it. For tables keyed by a single INTEGER _id that
     * row id is the _id; for app_interaction_addrs, keyed by two columns, it is the hidden rowid.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureDatabase();
        String tablename;
        switch (uriMatcher.match(uri)) {
            case APP_INTERACTIONS:
                tablename = APP_INTERACTION_TABLE;
                break;
            case APP_ADDRESSES:
                tablename = APP_ADDRESS_TABLE;
                break;
            case RECENT_SEARCHES:
                tablename = RECENT_SEARCHES_TABLE;
                break;
            case APP_INTERACTION_ADDRS:
                tablename = APP_INTERACTION_ADDRS_TABLE;
                break;
            case APP_CONTACT_METADATA:
                tablename = APP_CONTACT_METADATA_TABLE;
                break;
            case APP_INTERACTION_FOLDER_INFO:
                tablename = APP_INTERACTION_FOLDER_INFO_TABLE;
                break;
            case ACCOUNT_UPDATED_CHANGESET_INFO:
                tablename = ACCOUNT_UPDATED_CHANGESET_TABLE;
                break;
            // The mapping table is not writable through this provider, so null is returned and
            // nothing is inserted.
            case TEMP_OLD_CONTACT_MAP: {
                return null;
            }
            case APP_INTERACTION_ACCOUNTS:
                tablename = APP_INTERACTION_ACCOUNTS_TABLE;
                break;
            case INTERACTION_FOLDER_MNGR_REDO:
                tablename = INTERACTION_FOLDER_MNGR_REDO_TABLE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // SQLiteDatabase.insert reports a constraint error as -1 instead of throwing, unlike
        // insertOrThrow in bulkInsert; that case falls through to the null return with no
        // notification.
        long newID = database.insert(tablename, "", values);
        if (newID > 0) {
            Uri newUri = ContentUris.withAppendedId(AUTHORITY_URI, newID);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }
        
        return null;
    }
            
    /**
     * Deletes by URI code: most codes pass the caller's selection straight to the chosen table;
     * the id code adds a bound id test; the two no-account codes use fixed subqueries; the temp
     * mapping code drops the whole table. Observers of the request URI are notified only when
     * count is positive, so a delete that matches nothing sends nothing.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureDatabase();
        int count = 0;

        switch (uriMatcher.match(uri)) {
        case APP_INTERACTIONS:
            count = database.delete(APP_INTERACTION_TABLE, selection, selectionArgs);
            break;
        case APP_INTERACTIONS_ID:
            // The caller's selection, if any, is parenthesised so that an OR inside it cannot
            // escape the id test. The id is bound as the last argument, matching the trailing ?.
            String idWhere = TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
            // Example: selection "deleted = ?" with {"1"} on app_interactions/7 gives "(deleted =
            // ?) AND _id = ?" with {"1", "7"}. With no selection it is just "_id = ?" with {"7"}.
            int lenArgs = selectionArgs == null ? 0 : selectionArgs.length;
            int newLen = lenArgs + 1;
            String[] newSelectionArgs = new String[newLen];
            for (int i = 0; i < lenArgs; i++) {
                newSelectionArgs[i] = selectionArgs[i];
            }
            newSelectionArgs[newLen - 1] = uri.getLastPathSegment();
            count = database.delete(APP_INTERACTION_TABLE, idWhere, newSelectionArgs);
            break;
        case APP_ADDRESSES:
            count = database.delete(APP_ADDRESS_TABLE, selection, selectionArgs);
            break;
        case RECENT_SEARCHES:
            count = database.delete(RECENT_SEARCHES_TABLE, selection, selectionArgs);
            break;
        case APP_INTERACTION_ADDRS:
            count = database.delete(APP_INTERACTION_ADDRS_TABLE, selection, selectionArgs);
            break;
        case APP_CONTACT_METADATA:
            count = database.delete(APP_CONTACT_METADATA_TABLE, selection, selectionArgs);
            break;
        case APP_INTERACTION_FOLDER_INFO:
            count = database.delete(APP_INTERACTION_FOLDER_INFO_TABLE, selection, selectionArgs);
            break;
        case ACCOUNT_UPDATED_CHANGESET_INFO:
            count = database.delete(ACCOUNT_UPDATED_CHANGESET_TABLE, selection, selectionArgs);
            break;
        case APP_INTERACTION_ACCOUNTS:
            count = database.delete(APP_INTERACTION_ACCOUNTS_TABLE, selection, selectionArgs);
            break;
        case TEMP_OLD_CONTACT_MAP: {
            // The table is dropped rather than emptied, so later reads of this URI fail until it
            // is created again; -1 is returned before the notification step is reached.
            database.execSQL("DROP TABLE IF EXISTS " + TEMP_OLD_CONTACT_MAPPING_TABLE);
            return -1;
            }
        case APP_INTERACTION_NO_ACCOUNTS:
            // Removes interactions with no account row, using the same left-join test that query
            // uses for this code; the caller's selection and arguments are not used.
            count = database
                    .delete(
                        APP_INTERACTION_TABLE,
                        "_id"
                                + " IN (SELECT app_interactions._id FROM app_interactions"
                                + " LEFT JOIN app_interaction_accounts ON (app_interaction_accounts.interaction_id = app_interactions._id)"
                                + " WHERE app_interaction_accounts.interaction_id = 0"
                                + " OR app_interaction_accounts.interaction_id IS NULL" + ")",
                        null);
            break;
        case APP_INTERACTION_ADDRS_NO_ACCOUNTS:
            // Same removal for address links, keyed on interaction_id; the caller's selection is
            // not used here either.
            count = database
                    .delete(
                        APP_INTERACTION_ADDRS_TABLE,
                        "interaction_id"
                                + " IN (SELECT app_interaction_addrs.interaction_id FROM app_interaction_addrs"
                                + " LEFT JOIN app_interaction_accounts ON (app_interaction_accounts.interaction_id = app_interaction_addrs.interaction_id)"
                                + " WHERE app_interaction_accounts.interaction_id = 0"
                                + " OR app_interaction_accounts.interaction_id IS NULL" + ")",
                        null);
            break;
        case INTERACTION_FOLDER_MNGR_REDO:
            count = database.delete(INTERACTION_FOLDER_MNGR_REDO_TABLE, selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
        }
            
    /**
     * Mirrors delete: the URI picks a table and the caller's selection and values are applied
     * there, with the id code adding a bound id test. Join and no-account codes have no case here
     * and throw; the temp mapping URI returns -1 without writing. Observers of the request URI are
     * notified only when at least one row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ensureDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case APP_INTERACTIONS:
                count = database.update(APP_INTERACTION_TABLE, values, selection, selectionArgs);
                break;
            case APP_INTERACTIONS_ID:
                // As in delete: a selection is parenthesised, and the id is bound last.
                String idWhere = TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
                int lenArgs = selectionArgs == null ? 0 : selectionArgs.length;
                int newLen = lenArgs + 1;
                String[] newSelectionArgs = new String[newLen];
                for (int i = 0; i < lenArgs; i++) {
                    newSelectionArgs[i] = selectionArgs[i];
                }
                newSelectionArgs[newLen - 1] = uri.getLastPathSegment();
                count = database.update(APP_INTERACTION_TABLE, values, idWhere, newSelectionArgs);
                break;
            case APP_ADDRESSES:
                count = database.update(APP_ADDRESS_TABLE, values, selection, selectionArgs);
                break;
            case RECENT_SEARCHES:
                count = database.update(RECENT_SEARCHES_TABLE, values, selection, selectionArgs);
                break;
            case APP_INTERACTION_ADDRS:
                count = database.update(APP_INTERACTION_ADDRS_TABLE, values, selection,
                    selectionArgs);
                break;
            case APP_CONTACT_METADATA:
                count = database.update(APP_CONTACT_METADATA_TABLE, values, selection,
                    selectionArgs);
                break;
            case APP_INTERACTION_FOLDER_INFO:
                count = database.update(APP_INTERACTION_FOLDER_INFO_TABLE, values, selection,
                    selectionArgs);
                break;
            case ACCOUNT_UPDATED_CHANGESET_INFO:
                count = database.update(ACCOUNT_UPDATED_CHANGESET_TABLE, values, selection,
                        selectionArgs);
                break;
            case APP_INTERACTION_ACCOUNTS:
                count = database.update(APP_INTERACTION_ACCOUNTS_TABLE, values, selection, selectionArgs);
                break;
            case INTERACTION_FOLDER_MNGR_REDO:
                count = database.update(INTERACTION_FOLDER_MNGR_REDO_TABLE, values, selection, selectionArgs);
                break;
            case TEMP_OLD_CONTACT_MAP: {
                return -1;
            }
            default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Opens app_contacts.db at the version in DB_VERSION and owns its creation and migration.
     * getInstance keeps one helper per process, so every provider instance obtains the same
     * writable database object from it.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Set on the first getInstance call and never replaced; a Context passed on any later call
         * is not used.
         */
        public static DatabaseHelper instance;
        
        /**
         * synchronized so that two threads arriving at once on first use cannot each build a
         * helper.
         */
        public static synchronized DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
            return instance;
        }

        private static final String DATABASE_NAME = "app_contacts.db";
        /**
         * A new install runs only onCreate and never onUpgrade, so raising this number needs both
         * a new block in onUpgrade and the same change in createTables.
         */
        private static final int DB_VERSION = 53;

        public DatabaseHelper(Context context) {
            
            super(context, DATABASE_NAME, null, DB_VERSION);
        }
        
        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // Write-ahead logging lets reads proceed while a write is in progress; set in
            // onConfigure so it is in force before onCreate or onUpgrade run.
            db.enableWriteAheadLogging();
        }
            
        @Override
        public void onCreate(SQLiteDatabase db) {
            
            // Also reached from onUpgrade for versions below 10, after that path has dropped the
            // old tables.
            createTables(db);
            
            // query uses NOCASE, so the index on account and query can serve lookups that ignore
            // ASCII case.
            String createRecentSearchesTable = "CREATE TABLE " + RECENT_SEARCHES_TABLE + " ("
                    + "_id INTEGER, query TEXT NOT NULL COLLATE NOCASE, date INTEGER DEFAULT 0, "
                    + "account TEXT, PRIMARY KEY(_id))";

            db.execSQL(createRecentSearchesTable);
            db.execSQL("CREATE INDEX IF NOT EXISTS recent_search_account_query_idx ON "
                    + RECENT_SEARCHES_TABLE + " (account, query)");

            // Clears a changeset table left in a file upgraded from below 10, since that upgrade
            // path drops other tables but not this one before calling onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_UPDATED_CHANGESET_TABLE);
            // account carries no unique constraint; updated_changeset starts at 0 for rows that do
            // not set it.
            String createAccountUpdatedChangeSetTable = "CREATE TABLE " + ACCOUNT_UPDATED_CHANGESET_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY, account TEXT, updated_changeset INTEGER DEFAULT 0)";
            db.execSQL(createAccountUpdatedChangeSetTable);
        }
            
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Below version 10 the old tables and indexes are dropped and rebuilt through
            // onCreate, so their rows are lost. From 10 upward each block applies one schema step,
            // and every block whose number is above oldVersion runs, in ascending order: a file at
            // 50 runs only the blocks for 52 and 53.
            if (oldVersion < 10) {
                db.execSQL("DROP TABLE IF EXISTS app_contacts");
                db.execSQL("DROP TABLE IF EXISTS " + APP_INTERACTION_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + APP_ADDRESS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + APP_INTERACTION_ADDRS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + APP_CONTACT_METADATA_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + APP_INTERACTION_FOLDER_INFO_TABLE);
                db.execSQL("DROP INDEX IF EXISTS app_address_idx");
                db.execSQL("DROP INDEX IF EXISTS contact_source_idx");
                db.execSQL("DROP INDEX IF EXISTS contact_is_service_idx");
                db.execSQL("DROP INDEX IF EXISTS contact_is_group_idx");
                db.execSQL("DROP INDEX IF EXISTS contact_is_favorite_idx");
                db.execSQL("DROP INDEX IF EXISTS contact_deleted_idx");
                db.execSQL("DROP INDEX IF EXISTS folder_interaction_idx");
                db.execSQL("DROP INDEX IF EXISTS folder_interaction_unread_idx");
                db.execSQL("DROP TABLE IF EXISTS " + RECENT_SEARCHES_TABLE);
                db.execSQL("DROP INDEX IF EXISTS recent_search_query_idx");
                onCreate(db);
            } else {
                if (oldVersion < 11) {
                    db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_UPDATED_CHANGESET_TABLE);
                    String createAccountUpdatedChangeSetTable = "CREATE TABLE " + ACCOUNT_UPDATED_CHANGESET_TABLE + " ("
                            + "_id INTEGER PRIMARY KEY, account TEXT, updated_changeset INTEGER DEFAULT 0)";
                    db.execSQL(createAccountUpdatedChangeSetTable);
                    // Adding a column that already exists fails with a duplicate column name
                    // message; that case is passed to Blue.notifyException and the step continues,
                    // while any other SQLite error is wrapped and rethrown, which aborts the
                    // upgrade and leaves the file at its old version.
                    try {
                        db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                                + " ADD preview_message_id INTEGER");
                    } catch (SQLException e) {
                        if (e.getMessage() != null
                                && e
                                        .getMessage()
                                        .startsWith(
                                                "duplicate column name: preview_message_id")) {
                            Blue.notifyException(e, null);
                        } else {
                            throw new SQLException("Schema 11 upgrade", e);
                        }
                    }
                    db.execSQL("CREATE INDEX IF NOT EXISTS folder_interaction_preview_message ON "
                            + APP_INTERACTION_FOLDER_INFO_TABLE + " (preview_message_id)");
                }
                if (oldVersion < 12) {
                    // These columns have no default, so rows that existed before this step read
                    // them as NULL.
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD flagged_count INTEGER");
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD messages_count INTEGER");
                }
                if (oldVersion < 13) {
                    // This index name is later reused for interactions in step 16.
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD is_cluster INTEGER DEFAULT 0");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_cluster_idx ON "
                            + APP_ADDRESS_TABLE + " (is_cluster)");
                }
                if (oldVersion < 14) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD guid TEXT");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD color TEXT");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD service_bg_image TEXT");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE
                            + " ADD is_display_name_override INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD is_no_reply INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD is_no_forward INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD is_able_to_im INTEGER DEFAULT 0");
                }
                if (oldVersion < 15) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD mute_ts INTEGER DEFAULT 0");
                }
                if (oldVersion < 16) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE + " ADD is_cluster INTEGER DEFAULT 0");
                    // The name was used for the address index in step 13, so it is dropped first;
                    // CREATE INDEX IF NOT EXISTS alone would keep the old index on the address
                    // table.
                    db.execSQL("DROP INDEX IF EXISTS contact_is_cluster_idx");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_cluster_idx ON "
                            + APP_INTERACTION_TABLE + " (is_cluster)");
                }
                if (oldVersion < 17) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD ringtone TEXT");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD led INTEGER");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD vibrate INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD led_enable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD vibrate_enable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD sound_enable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD vibrate_times INTEGER DEFAULT 1");
                }
                if (oldVersion < 18) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE
                            + " ADD edit_avatar_allowed INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD avatar_s3_url TEXT");
                }
                if (oldVersion < 19) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD users_display_name TEXT");
                }
                if (oldVersion < 20) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD verify_url TEXT");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD is_ack INTEGER DEFAULT 0");
                }
                if (oldVersion < 21) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE + " ADD avatar_s3_url TEXT");
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE + " ADD ultra_id TEXT");
                    // Dropping first means this step's definition wins even when an index of the
                    // same name already exists.
                    db.execSQL("DROP INDEX IF EXISTS contact_ultra_id_idx");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_ultra_id_idx ON "
                            + APP_INTERACTION_TABLE + " (ultra_id)");
                }
                if (oldVersion < 22) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE
                            + " ADD is_not_default_name INTEGER DEFAULT 0");
                    db.execSQL("DROP INDEX IF EXISTS contact_is_not_default_name_idx");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_not_default_name_idx ON "
                            + APP_INTERACTION_TABLE + " (is_not_default_name)");
                }
                if (oldVersion < 23) {
                    // Account links move out of app_interactions. Order matters: the accounts
                    // table must exist before migrateContactMappings fills it, and that migration
                    // reads app_interactions.account through the shared projection, so
                    // recreateTable, which removes that column, must come after it.
                    String createAppInteractionAccountsTable = "CREATE TABLE "
                            + APP_INTERACTION_ACCOUNTS_TABLE + " ("
                            + "_id INTEGER, account TEXT, interaction_id INTEGER, PRIMARY KEY(_id), "
                            + "FOREIGN KEY(interaction_id) REFERENCES "
                            + APP_INTERACTION_TABLE + "(_id)"
                            + " ON DELETE CASCADE" + ")";
                    
                    db.execSQL(createAppInteractionAccountsTable);
                    db.execSQL("CREATE INDEX IF NOT EXISTS account_interaction_idx ON "
                            + APP_INTERACTION_ACCOUNTS_TABLE + " (account)");
                    migrateContactMappings(db);
                    // The rebuilt table lists only the columns known up to step 22; the steps from
                    // 24 on add the later columns with ALTER TABLE.
                    recreateTable(
                        db,
                        "CREATE TABLE "
                                + APP_INTERACTION_TABLE
                                + " (_id INTEGER, display_name TEXT, is_group INTEGER DEFAULT 0, "
                                + "is_favorite INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, "
                                + "in_occurences INTEGER DEFAULT 0, in_last_date INTEGER DEFAULT 0, "
                                + "in_last_subject TEXT, in_last_preview TEXT, "
                                + "out_occurences INTEGER DEFAULT 0, out_last_date INTEGER DEFAULT 0, "
                                + "out_last_subject TEXT, out_last_preview TEXT, "
                                + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, "
                                + "is_cluster INTEGER DEFAULT 0, avatar_s3_url TEXT, ultra_id TEXT, "
                                + "is_not_default_name INTEGER DEFAULT 0, PRIMARY KEY(_id))",
                        APP_INTERACTION_TABLE, new String[] {
                            "account"
                        });
                }
                if (oldVersion < 24) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE
                            + " ADD is_info_retrieved INTEGER DEFAULT 0");
                    db.execSQL("DROP INDEX IF EXISTS contact_is_info_retrieved_idx");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_info_retrieved_idx ON "
                            + APP_INTERACTION_TABLE + " (is_info_retrieved)");
                }
                if (oldVersion < 25) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE
                            + " ADD is_disable_autocomplete INTEGER DEFAULT 0");
                    db.execSQL("DROP INDEX IF EXISTS contact_is_disable_autocomplete_idx");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_disable_autocomplete_idx ON "
                            + APP_INTERACTION_TABLE + " (is_disable_autocomplete)");
                }
                if (oldVersion < 26) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE + " ADD contact_addrs_str TEXT");
                    db.execSQL("DROP INDEX IF EXISTS contact_addrs_str_idx");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_addrs_str_idx ON "
                            + APP_INTERACTION_TABLE + " (contact_addrs_str)");
                }
                if (oldVersion < 27) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE
                            + " ADD keep_members_posted INTEGER DEFAULT 1");
                }
                if (oldVersion < 28) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE
                            + " ADD invert_avatar_on_dark_mode INTEGER DEFAULT 0");
                }
                if (oldVersion < 29) {
                    db.execSQL("ALTER TABLE " + APP_CONTACT_METADATA_TABLE
                            + " ADD phonebook_version INTEGER DEFAULT 0");
                }
                if (oldVersion < 30) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE + " ADD last_sender TEXT");
                }
                if (oldVersion < 31) {
                    db.execSQL("CREATE INDEX IF NOT EXISTS account_interaction_id_idx ON "
                            + APP_INTERACTION_ACCOUNTS_TABLE + " (interaction_id)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_metadata_idx ON "
                            + APP_CONTACT_METADATA_TABLE + " (contact_addr_id)");
                }
                if (oldVersion < 32) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD last_read INTEGER DEFAULT 0");
                }
                if (oldVersion < 33) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD thread_group_root INTEGER");
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD thread_count INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD last_thread_read INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD last_thread_flagged INTEGER DEFAULT 0");
                }
                if (oldVersion < 34) {
                    // action_type and data have no constraints; _id is the only key.
                    String createMngrRedoTable = "CREATE TABLE " + INTERACTION_FOLDER_MNGR_REDO_TABLE
                            + " (_id INTEGER, action_type INTEGER, data TEXT,"
                            + "PRIMARY KEY(_id)"
                            + ")";

                    db.execSQL(createMngrRedoTable);
                }
                if (oldVersion < 35) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD preview_message_uid INTEGER");
                }
                if (oldVersion < 36) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD preview_folder_name TEXT");
                }
                if (oldVersion < 37) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD preview_snooze_time INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD preview_is_done INTEGER DEFAULT 0");
                }
                if (oldVersion < 38) {
                    // The redo table is dropped and recreated with the same columns, so any queued
                    // rows are discarded by this step.
                    db.execSQL("DROP TABLE IF EXISTS " + INTERACTION_FOLDER_MNGR_REDO_TABLE);
                    String createMngrRedoTable = "CREATE TABLE "
                            + INTERACTION_FOLDER_MNGR_REDO_TABLE
                            + " (_id INTEGER, action_type INTEGER, data TEXT," + "PRIMARY KEY("
                            + "_id))";
                    
                    db.execSQL(createMngrRedoTable);
                }
                if (oldVersion < 39) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_TABLE + " ADD is_subscribed INTEGER DEFAULT 0");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_subscribed_idx ON "
                            + APP_INTERACTION_TABLE + " (is_subscribed)");
                }
                if (oldVersion < 40) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD last_contact_address TEXT");
                }
                if (oldVersion < 41) {
                    // Resets the outgoing counters of every interaction row; incoming counters are
                    // left as they are.
                    db.execSQL("UPDATE " + APP_INTERACTION_TABLE + " SET out_occurences=0, out_last_date=0");
                }
                // Some version numbers, such as 42, 45 to 47, 50 and 51, have no block; a file at
                // any of them simply runs the next higher blocks.
                if (oldVersion < 43) {
                    db.execSQL("ALTER TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE
                            + " ADD last_db_version_fixed INTEGER DEFAULT 0");
                }
                if (oldVersion < 44) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD is_regex_addr INTEGER DEFAULT 0");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_regex_addr_idx ON "
                            + APP_ADDRESS_TABLE + " (is_regex_addr)");
                }
                if (oldVersion < 48) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE
                            + " ADD is_setting_changed INTEGER DEFAULT 0");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_setting_changed_addr_idx ON "
                            + APP_ADDRESS_TABLE + " (is_setting_changed)");
                }
                if (oldVersion < 49) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD vibrate_mode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE + " ADD sound_mode INTEGER DEFAULT 0");
                }
                if (oldVersion < 52) {
                    // Clears verification data on every address row at once.
                    db.execSQL("UPDATE " + APP_ADDRESS_TABLE + " SET verify_url=NULL, is_ack=0");
                }
                if (oldVersion < 53) {
                    db.execSQL("ALTER TABLE " + APP_ADDRESS_TABLE
                            + " ADD is_notifcations_enabled INTEGER DEFAULT 0");
                    db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_notifcations_enabled_idx ON "
                            + APP_ADDRESS_TABLE + " (is_notifcations_enabled)");
                }
            }
        }
        /**
         * Builds the latest schema in one pass, for new files and for upgrades from below 10. Any
         * column or index that an onUpgrade step adds also has to be added here, so that both
         * paths end with the same tables. Tables run first, interactions and addresses before the
         * tables that reference them, then indexes, then the account link and redo tables.
         */
        public final void createTables(SQLiteDatabase db) {
            //@formatter:off
            String createAppInteractionTable = "CREATE TABLE " + APP_INTERACTION_TABLE + " ("
                    + "_id INTEGER, "
                    + "display_name TEXT, "
                    + "is_group INTEGER DEFAULT 0, "
                    + "is_favorite INTEGER DEFAULT 0, "
                    + "deleted INTEGER DEFAULT 0, "
                    + "in_occurences INTEGER DEFAULT 0, "
                    + "in_last_date INTEGER DEFAULT 0, "
                    + "in_last_subject TEXT, "
                    + "in_last_preview TEXT, "
                    + "out_occurences INTEGER DEFAULT 0, "
                    + "out_last_date INTEGER DEFAULT 0, "
                    + "out_last_subject TEXT, "
                    + "out_last_preview TEXT, "
                    + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, "
                    + "is_cluster INTEGER DEFAULT 0, "
                    + "avatar_s3_url TEXT, "
                    + "ultra_id TEXT, "
                    + "is_not_default_name INTEGER DEFAULT 0, "
                    + "is_info_retrieved INTEGER DEFAULT 0, "
                    + "is_disable_autocomplete INTEGER DEFAULT 0, "
                    + "contact_addrs_str TEXT, "
                    + "keep_members_posted INTEGER DEFAULT 1, "
                    + "invert_avatar_on_dark_mode INTEGER DEFAULT 0, "
                    + "is_subscribed INTEGER DEFAULT 0, "
                    + "PRIMARY KEY(_id)"
                    + ")";
    
            String createAppAddressTable = "CREATE TABLE " + APP_ADDRESS_TABLE + " ("
                    + "_id INTEGER, "
                    + "address TEXT NOT NULL COLLATE NOCASE, "
                    + "display_name TEXT, "
                    + "is_service INTEGER DEFAULT 0, "
                    + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, "
                    + "is_cluster INTEGER DEFAULT 0, "
                    + "guid TEXT, "
                    + "color TEXT, "
                    + "service_bg_image TEXT, "
                    + "is_display_name_override INTEGER DEFAULT 0, "
                    + "is_no_reply INTEGER DEFAULT 0, "
                    + "is_no_forward INTEGER DEFAULT 0, "
                    + "is_able_to_im INTEGER DEFAULT 0, "
                    + "mute_ts INTEGER DEFAULT 0, "
                    + "ringtone TEXT, "
                    + "led INTEGER, "
                    + "vibrate INTEGER DEFAULT 0, "
                    + "led_enable INTEGER DEFAULT 1, "
                    + "vibrate_enable INTEGER DEFAULT 0, "
                    + "sound_enable INTEGER DEFAULT 1, "
                    + "vibrate_times INTEGER DEFAULT 1, "
                    + "edit_avatar_allowed INTEGER DEFAULT 0, "
                    + "avatar_s3_url TEXT, "
                    + "users_display_name TEXT, "
                    + "verify_url TEXT, "
                    + "is_ack INTEGER DEFAULT 0, "
                    + "is_regex_addr INTEGER DEFAULT 0, "
                    + "is_setting_changed INTEGER DEFAULT 0, "
                    + "vibrate_mode INTEGER DEFAULT 0, "
                    + "sound_mode INTEGER DEFAULT 0, "
                    + "is_notifcations_enabled INTEGER DEFAULT 0, "
                    + "PRIMARY KEY(_id)"
                    + ")";
    
            // The composite key admits each address and interaction pair only once; inserting the
            // same pair again fails with a constraint error.
            String createAppInteractionAddrTable = "CREATE TABLE " + APP_INTERACTION_ADDRS_TABLE + " ("
                    + "contact_addr_id INTEGER, "
                    + "interaction_id INTEGER, "
                    + "PRIMARY KEY(contact_addr_id, interaction_id), "
                    + "FOREIGN KEY(contact_addr_id) REFERENCES "
                    + APP_ADDRESS_TABLE + "(_id)"
                    + " ON DELETE CASCADE, "
                    + "FOREIGN KEY(interaction_id) REFERENCES "
                    + APP_INTERACTION_TABLE + "(_id)"
                    + " ON DELETE CASCADE"
                    + ")";
    
            // contact_addr_id is not unique, so one address may have several metadata rows, and
            // the metadata joins in query then return one row per metadata row.
            String createAppContactMetadataTable = "CREATE TABLE " + APP_CONTACT_METADATA_TABLE + " ("
                    + "_id INTEGER, "
                    + "source INTEGER NOT NULL DEFAULT 0, "
                    + "display_name TEXT, "
                    + "external_id TEXT, "
                    + "image_path TEXT, "
                    + "label TEXT, "
                    + "contact_addr_id INTEGER, "
                    + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, "
                    + "phonebook_version INTEGER DEFAULT 0, "
                    + "PRIMARY KEY(_id), "
                    + "FOREIGN KEY(contact_addr_id) REFERENCES "
                    + APP_ADDRESS_TABLE + "(_id)"
                    + " ON DELETE CASCADE"
                    + ")";
            
            // folder_interaction_idx and its unread variant both start with interaction_id, so
            // lookups by interaction alone can use either of them.
            String createAppInteractionFolderInfoTable = "CREATE TABLE " + APP_INTERACTION_FOLDER_INFO_TABLE + " ("
                    + "_id INTEGER, "
                    + "account TEXT, "
                    + "folder_id INTEGER, "
                    + "interaction_id INTEGER, "
                    + "last_date INTEGER DEFAULT 0, "
                    + "last_subject TEXT, "
                    + "last_preview TEXT, "
                    + "unread_count INTEGER, "
                    + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP, "
                    + "preview_message_id INTEGER, "
                    + "flagged_count INTEGER, "
                    + "messages_count INTEGER, "
                    + "last_sender TEXT, "
                    + "last_read INTEGER DEFAULT 0, "
                    + "thread_group_root INTEGER, "
                    + "thread_count INTEGER DEFAULT 1, "
                    + "last_thread_read INTEGER DEFAULT 0, "
                    + "last_thread_flagged INTEGER DEFAULT 0, "
                    + "preview_message_uid INTEGER, "
                    + "preview_folder_name TEXT, "
                    + "preview_snooze_time INTEGER DEFAULT 0, "
                    + "preview_is_done INTEGER DEFAULT 0, "
                    + "last_contact_address TEXT, "
                    + "last_db_version_fixed INTEGER DEFAULT 0, "
                    + "PRIMARY KEY(_id), "
                    + "FOREIGN KEY(interaction_id) REFERENCES "
                    + APP_INTERACTION_TABLE + "(_id)"
                    + " ON DELETE CASCADE"
                    + ")";

            //@formatter:on
            db.execSQL(createAppInteractionTable);
            db.execSQL(createAppAddressTable);
            db.execSQL(createAppInteractionAddrTable);
            db.execSQL(createAppContactMetadataTable);
            db.execSQL(createAppInteractionFolderInfoTable);
            db.execSQL("CREATE INDEX IF NOT EXISTS app_address_idx ON " + APP_ADDRESS_TABLE + " (address)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_source_idx ON " + APP_CONTACT_METADATA_TABLE + " (source)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_service_idx ON " + APP_ADDRESS_TABLE + " (is_service)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_cluster_idx ON " + APP_INTERACTION_TABLE + " (is_cluster)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_group_idx ON " + APP_INTERACTION_TABLE + " (is_group)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_favorite_idx ON " + APP_INTERACTION_TABLE + " (is_favorite)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_deleted_idx ON " + APP_INTERACTION_TABLE + " (deleted)");
            db.execSQL("CREATE INDEX IF NOT EXISTS folder_interaction_idx ON "
                    + APP_INTERACTION_FOLDER_INFO_TABLE + " (interaction_id, folder_id, account)");
            db.execSQL("CREATE INDEX IF NOT EXISTS folder_interaction_unread_idx ON "
                    + APP_INTERACTION_FOLDER_INFO_TABLE + " (interaction_id, folder_id, account, unread_count)");
            db.execSQL("CREATE INDEX IF NOT EXISTS folder_interaction_preview_message ON "
                    + APP_INTERACTION_FOLDER_INFO_TABLE + " (preview_message_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_ultra_id_idx ON "
                    + APP_INTERACTION_TABLE + " (ultra_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_not_default_name_idx ON "
                    + APP_INTERACTION_TABLE + " (is_not_default_name)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_info_retrieved_idx ON "
                    + APP_INTERACTION_TABLE + " (is_info_retrieved)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_disable_autocomplete_idx ON "
                    + APP_INTERACTION_TABLE + " (is_disable_autocomplete)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_addrs_str_idx ON "
                    + APP_INTERACTION_TABLE + " (contact_addrs_str)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_subscribed_idx ON "
                    + APP_INTERACTION_TABLE + " (is_subscribed)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_regex_addr_idx ON "
                    + APP_ADDRESS_TABLE + " (is_regex_addr)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_setting_changed_addr_idx ON "
                    + APP_ADDRESS_TABLE + " (is_setting_changed)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_is_notifcations_enabled_idx ON "
                    + APP_ADDRESS_TABLE + " (is_notifcations_enabled)");

            //@formatter:off
            String createAppInteractionAccountsTable = "CREATE TABLE " + APP_INTERACTION_ACCOUNTS_TABLE + " ("
                    + "_id INTEGER, "
                    + "account TEXT, "
                    + "interaction_id INTEGER, "
                    + "PRIMARY KEY(_id), "
                    + "FOREIGN KEY(interaction_id) REFERENCES "
                    + APP_INTERACTION_TABLE + "(_id)"
                    + " ON DELETE CASCADE"
                    + ")";

            //@formatter:on
            db.execSQL(createAppInteractionAccountsTable);
            db.execSQL("CREATE INDEX IF NOT EXISTS account_interaction_idx ON " + APP_INTERACTION_ACCOUNTS_TABLE +
                    " (account)");
            db.execSQL("CREATE INDEX IF NOT EXISTS account_interaction_id_idx ON "
                    + APP_INTERACTION_ACCOUNTS_TABLE + " (interaction_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS contact_metadata_idx ON " + APP_CONTACT_METADATA_TABLE +
                    " (contact_addr_id)");

            // Matches the definition used in upgrade steps 34 and 38, so new and upgraded files
            // hold the same redo table.
            String createMngrRedoTable = "CREATE TABLE " + INTERACTION_FOLDER_MNGR_REDO_TABLE + " ("
                    + "_id INTEGER, "
                    + "action_type INTEGER, "
                    + "data TEXT,"
                    + "PRIMARY KEY(_id)"
                    + ")";

            db.execSQL(createMngrRedoTable);
        }

        /**
         * Rebuilds a table without some of its columns: reads the current column names, removes
         * those listed, renames the table to name_old, creates the new one from createTableStr,
         * copies the kept columns by name and drops the old copy. Every kept column must exist in
         * the new definition, or the INSERT fails. Example: columns _id, display_name, account
         * with {"account"} removed give INSERT INTO t(_id,display_name) SELECT _id,display_name
         * FROM t_old.
         */
        public final void recreateTable(SQLiteDatabase db, String createTableStr, String tableName, String[] columnsToRemove) {
            List < String > columnsList = getTableColumns(db, tableName);
            // removeAll drops every occurrence of each listed name; a listed name that is not a
            // column is simply ignored.
            columnsList.removeAll(Arrays.asList(columnsToRemove));
            
            String columns = TextUtils.join(",", columnsList);
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
            db.execSQL(createTableStr);
            String insertData = "INSERT INTO " + tableName +
                    "(" + columns + ") SELECT " + columns
                    + " FROM " + tableName + "_old;";
            
            db.execSQL(insertData);
            db.execSQL("DROP TABLE " + tableName + "_old;");
        }

        /**
         * Runs during step 23 while app_interactions still has its account column. It reads every
         * interaction with its addresses, metadata source and account, groups interactions whose
         * address sets give the same hash, keeps the first id of each group, records each other id
         * in a temp mapping table, deletes those interactions and their address links, and writes
         * one app_interaction_accounts row per distinct account of every kept id. The temp table
         * stays in place until a delete on its URI drops it.
         */
        public final void migrateContactMappings(SQLiteDatabase db) {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            String joinStatement;
            if (AppHelper.isInnerJoinEnabled()) {
                joinStatement = " JOIN ";
            } else {
                joinStatement = " LEFT JOIN ";
            }

            // Same join as the joined query URI but without the accounts table, because accounts
            // are still a column of app_interactions at this point.
            qb.setTables(APP_INTERACTION_TABLE + joinStatement + APP_INTERACTION_ADDRS_TABLE
                    + " ON (" + APP_INTERACTION_ADDRS_TABLE + ".interaction_id = "
                    + APP_INTERACTION_TABLE + "._id)" + joinStatement + APP_ADDRESS_TABLE + " ON ("
                    + APP_INTERACTION_ADDRS_TABLE + ".contact_addr_id = " + APP_ADDRESS_TABLE
                    + "._id) LEFT JOIN " + APP_CONTACT_METADATA_TABLE + " ON ("
                    + APP_CONTACT_METADATA_TABLE + ".contact_addr_id = " + APP_ADDRESS_TABLE
                    + "._id" + ")");
            // Sorting by interaction _id keeps the rows of one interaction together and makes the
            // first interaction seen for each hash the one with the smallest id.
            Cursor cursor = qb.query(db, getProjection(), null, null, null, null,
                    APP_INTERACTION_TABLE + "._id ASC");
            if (cursor != null) {
                try {
                    Map<Long, Set<Recipient>> contactAddrIds = new HashMap<Long, Set<Recipient>>();
                    Map<Long, Set<String>> accounts = new HashMap<Long, Set<String>>();
                    // Positions 0, 3, 4 and 2 are _id, address, display_name and account in the
                    // projection; the two maps are then read below keyed by interaction id.
                    CursorContentHelper.collectRecipientsAndAccounts(
                        cursor, contactAddrIds, accounts, 0, 3, 4, 2);
                    // Created only on this migration path; the provider reads it through the temp
                    // mapping URI and drops it through a delete on that URI.
                    db.execSQL("CREATE TABLE " + TEMP_OLD_CONTACT_MAPPING_TABLE
                            + " (_id INTEGER, old_id INTEGER, new_id INTEGER, PRIMARY KEY(_id))");
                    List<String> oldInteractionIds = new ArrayList<String>();
                    Set<Long> interactionIds = new HashSet<Long>();
                    Map<Long, Long> groupContactAddrHashes = new HashMap<Long, Long>();
                    Map<Long, Set<String>> newInteractionIdAccounts = new HashMap<Long, Set<String>>();
                    // moveToFirst rewinds the cursor, so this second pass starts at row one
                    // whatever position the collect call left it at.
                    if (cursor.moveToFirst()) {
                        do {
                            long currentId = cursor.getLong(0);
                            // The join repeats an interaction once per address and metadata row;
                            // only the first row of each id is handled, the rest are skipped.
                            if (interactionIds.contains(currentId)) {
                                continue;
                            } else {
                                interactionIds.add(currentId);
                            }
                            Set<Recipient> contactAddrs = contactAddrIds.get(currentId);
                            Set<String> accountsList = accounts.get(currentId);
                            // Interactions with no collected addresses or no accounts are skipped:
                            // they are neither merged nor given account rows, and they stay in
                            // app_interactions.
                            if (contactAddrs == null || contactAddrs.size() == 0
                                    || accountsList == null) {
                                continue;
                            }
                            Recipient[] contactAddrsArray = contactAddrs
                                    .toArray(CursorContentHelper.EMPTY_RECIPIENTS);
                            // Column 1 is the metadata source from the first row of this
                            // interaction; it picks the AppInteraction type.
                            AppInteraction.Type interactionType = AppInteraction.Type
                                    .fromValue(cursor.getInt(1));
                            AppInteraction appInteraction = new AppInteraction(interactionType);
                            appInteraction.setId(currentId);
                            appInteraction.setRecipients(contactAddrsArray);
                            appInteraction.setAccounts(accountsList);
                            // Only interactions whose getAccount is non-null take part in merging
                            // and account rows.
                            if (appInteraction.getAccount() != null) {
                                // interactions with the same address set end up sharing one id
                                long hash = 0;
                                // The hash is the sum of address hash codes, so the order of
                                // addresses does not matter. Example: addresses with codes 10 and
                                // 20 give 30, or 31 when the interaction is a group, which keeps a
                                // group apart from a non-group interaction with the same
                                // addresses.
                                for (Recipient contactAddr : contactAddrsArray) {
                                    if (contactAddr != null && contactAddr.getAddress() != null) {
                                        hash += contactAddr.getAddress().hashCode();
                                    }
                                }
                                if (appInteraction.isGroup()) {
                                    hash++;
                                }
                                // The first id stored for a hash becomes the target of every later
                                // interaction with that hash. Example: ids 5 and 9 with the same
                                // two addresses both hash to 30; 5 is stored first, so 9 maps to
                                // 5.
                                Long newInteractionId = groupContactAddrHashes.get(hash);
                                if (newInteractionId == null) {
                                    newInteractionId = appInteraction.getId();
                                    groupContactAddrHashes.put(hash, newInteractionId);
                                }
                                Set<String> newAccounts = newInteractionIdAccounts.get(newInteractionId);
                                if (newAccounts == null) {
                                    newAccounts = new HashSet<String>();
                                    newInteractionIdAccounts.put(newInteractionId, newAccounts);
                                }
                                // The target collects the account of every interaction merged into
                                // it: if 5 is on account A and 9 on account B, id 5 ends with {A,
                                // B}.
                                newAccounts.add(appInteraction.getAccount());
                                // The Long is unboxed here, so this compares id values, not object
                                // references.
                                if (newInteractionId != appInteraction.getId()) {
                                    oldInteractionIds.add(Long.toString(appInteraction.getId()));
                                    ContentValues mappingCv = new ContentValues();
                                    mappingCv.put("old_id", appInteraction.getId());
                                    mappingCv.put("new_id", newInteractionId);
                                    // Records the merge as a row such as old_id 9 and new_id 5 in
                                    // the temp mapping table.
                                    db.insert(TEMP_OLD_CONTACT_MAPPING_TABLE, "", mappingCv);

                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    // Deletes are issued per piece produced by appendInClause. Each piece is a
                    // where fragment appended to the column name, paired with its own argument
                    // list. The address links of merged ids are removed along with the
                    // interactions, so app_interaction_addrs keeps no rows pointing at deleted
                    // interactions.
                    if (oldInteractionIds.size() > 0) {
                        List<String> selections = new ArrayList<String>();
                        List<List<String>> selectionArgs = new ArrayList<List<String>>();
                        LocalFolderStore.appendInClause(
                            selections, selectionArgs, oldInteractionIds);
                        // The bound checks both lists, so a piece without a matching argument list
                        // is never read.
                        for (int i = 0; i < selections.size() && selectionArgs.size() > i; i++) {
                            String whereId = "_id" + selections.get(i);
                            String[] whereIdArgs = selectionArgs.get(i).toArray(new String[0]);
                            db.delete(APP_INTERACTION_TABLE, whereId, whereIdArgs);
                            db.delete(APP_INTERACTION_ADDRS_TABLE, "interaction_id"
                                    + selections.get(i), whereIdArgs);
                        }
                    }
                    // Each target id gets one row per distinct account; this includes interactions
                    // that merged with nothing, whose target is their own id.
                    for (Map.Entry<Long, Set<String>> newInteractionIdAccount : newInteractionIdAccounts
                            .entrySet()) {
                        for (String account : newInteractionIdAccount.getValue()) {
                            ContentValues cv = new ContentValues();
                            cv.put("account", account);
                            cv.put("interaction_id",
                                newInteractionIdAccount.getKey());
                            db.insert(APP_INTERACTION_ACCOUNTS_TABLE, "", cv);
                        }
                    }
                } finally {
                    // Closes the cursor even when a delete or insert above throws.
                    AppHelper.closeQuietly(cursor);
                }
            }
        }

        public final List<String> getTableColumns(SQLiteDatabase db, String tableName) {
            ArrayList<String> columns = new ArrayList<String>();

            // @formatter:off
            Cursor cur = db.rawQuery("pragma table_info(" + tableName + ");", null);

            // @formatter:on

            while (cur.moveToNext()) {
                columns.add(cur.getString(cur.getColumnIndex("name")));
            }

            cur.close();
            return columns;
        }
    }

   
}
