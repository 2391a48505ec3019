/*
 * execute funnels every call through one single-thread executor and blocks until the call
 * finishes; call parses the first element of the JSON argument array and dispatches by method.
 * Open databases are cached by name string, so repeated opens reuse one handle, and close or
 * delete drop it. A batch runs statement by statement: run picks the query or the update path by
 * the first SQL word, and bind puts the JSON parameters on the compiled program. Answers go
 * through the SqlCallbackHandler, never as return values.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the engine's SQL on the app's SQLite databases. Calls: "open" [{name}], "close" [{path}],
 * "delete" [{path}] and "backgroundExecuteSqlBatch" [{dbargs: {dbname}, executes: [{sql, params}]}],
 * which answers with one {type: "success", result: {rows, rowsAffected, insertId}} or {type: "error",
 * result: {message}} per statement. Values are bound as parameters.
 */
public class SqlRunner {
    public static final SqlRunner instance = new SqlRunner();

    /**
     * Keyed by the exact string passed to open, e.g. "app.db"; close and delete look up their path
     * argument in this same map.
     */
    private final Map<String, SQLiteDatabase> databases = new ConcurrentHashMap<>();
    private final ExecutorService sqlThread = Executors.newSingleThreadExecutor();

    /**
     * Runs the call on the one SQL thread and waits for it: a transaction the engine begins in one call
     * and ends in a later one is bound to the thread that began it.
     */
    public void execute(final String method, final String arguments, final SqlCallbackHandler handler) {
        try {
            // get() blocks the calling thread until the SQL thread has finished, so calls are
            // answered in the order they were made.
            sqlThread.submit(new Runnable() {
                @Override
                public void run() {
                    call(method, arguments, handler);
                }
            }).get();
        } catch (ExecutionException e) {
            // What the call let through, such as running out of memory, goes on to the caller.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            // The interrupt flag is set again for the caller; the submitted call may still run and
            // answer the handler.
            Thread.currentThread().interrupt();
        }
    }

    private void call(String method, String arguments, SqlCallbackHandler handler) {
        try {
            // Arguments arrive as a JSON array whose first object holds the parameters, e.g.
            // [{"name":"app.db"}].
            JSONObject args = new JSONArray(arguments).getJSONObject(0);
            switch (method) {
                case "open":
                    open(args.getString("name"));
                    handler.success("\"OK\"");
                    break;
                case "close":
                case "delete":
                    // Removing an unknown path does nothing, so closing twice still answers OK.
                    SQLiteDatabase db = databases.remove(args.getString("path"));
                    if (db != null) {
                        db.close();
                    }
                    if (method.equals("delete")) {
                        AppHolder.getContext().deleteDatabase(args.getString("path"));
                    }
                    handler.success("\"OK\"");
                    break;
                case "backgroundExecuteSqlBatch":
                    // Opens the database if needed, so a batch works without an earlier open call.
                    handler.success(batch(open(args.getJSONObject("dbargs").getString("dbname")), args.getJSONArray("executes")));
                    break;
                default:
                    handler.error("unknown call " + method);
            }
        } catch (Exception e) {
            // Any failure here, including bad JSON or a missing key, becomes an error answer with
            // the exception's message, or "null" when it has none.
            handler.error(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Synchronized, so two callers cannot both find no entry and open the same name twice.
     */
    private synchronized SQLiteDatabase open(String name) {
        SQLiteDatabase db = databases.get(name);
        if (db == null) {
            // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
            db = AppHolder.getContext().openOrCreateDatabase(name, 0, null);
            databases.put(name, db);
        }
        return db;
    }

    private JSONArray batch(SQLiteDatabase db, JSONArray executes) throws Exception {
        JSONArray results = new JSONArray();
        for (int i = 0; i < executes.length(); i++) {
            JSONObject statement = executes.getJSONObject(i);
            JSONObject result = new JSONObject();
            // A failing statement gives an error entry and the batch goes on; e.g. three
            // statements where the second fails give success, error, success.
            try {
                result.put("result", run(db, statement.getString("sql"), statement.optJSONArray("params")));
                result.put("type", "success");
            } catch (Exception e) {
                result.put("result", new JSONObject().put("message", String.valueOf(e.getMessage())));
                result.put("type", "error");
            }
            results.put(result);
        }
        return results;
    }

    private JSONObject run(SQLiteDatabase db, String sql, JSONArray params) throws Exception {
        JSONObject result = new JSONObject();
        String verb = sql.trim().split("\\s+")[0].toUpperCase(Locale.ROOT);
        JSONArray rows = new JSONArray();
        if (verb.equals("SELECT") || verb.equals("PRAGMA") || verb.equals("WITH")) {
            // rawQuery binds arguments only as strings, so this factory binds the typed values
            // itself, before the cursor reads any row.
            SQLiteDatabase.CursorFactory bound = (database, driver, table, query) -> {
                bind(query, params);
                return new SQLiteCursor(driver, table, query);
            };
            try (Cursor cursor = db.rawQueryWithFactory(bound, sql, null, null)) {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int c = 0; c < cursor.getColumnCount(); c++) {
                        // Each column keeps its SQLite type in the JSON: NULL as null, integers as
                        // longs, floats as doubles, and text or anything else as strings.
                        switch (cursor.getType(c)) {
                            case Cursor.FIELD_TYPE_NULL: row.put(cursor.getColumnName(c), JSONObject.NULL); break;
                            case Cursor.FIELD_TYPE_INTEGER: row.put(cursor.getColumnName(c), cursor.getLong(c)); break;
                            case Cursor.FIELD_TYPE_FLOAT: row.put(cursor.getColumnName(c), cursor.getDouble(c)); break;
                            default: row.put(cursor.getColumnName(c), cursor.getString(c));
                        }
                    }
                    rows.put(row);
                }
            }
            result.put("rowsAffected", 0);
        } else {
            SQLiteStatement statement = db.compileStatement(sql);
            bind(statement, params);
            if (verb.equals("INSERT") || verb.equals("REPLACE")) {
                // executeInsert returns the new rowid, which is sent as insertId; rowsAffected is
                // set to 1 for these verbs.
                result.put("insertId", statement.executeInsert());
                result.put("rowsAffected", 1);
            } else {
                // Every other statement reports what executeUpdateDelete returns: the number of
                // rows changed.
                result.put("rowsAffected", statement.executeUpdateDelete());
            }
            statement.close();
        }
        result.put("rows", rows);
        return result;
    }

    /**
     * Binds each value as what it is: a number as a number, so that it compares as one.
     */
    private static void bind(SQLiteProgram program, JSONArray params) {
        // Parameter indexes start at 1 in SQLite, so JSON item 0 binds to ?1; a null params array
        // binds nothing.
        for (int i = 0; params != null && i < params.length(); i++) {
            Object value = params.opt(i);
            if (value == null || value == JSONObject.NULL) {
                program.bindNull(i + 1);
            } else if (value instanceof Integer || value instanceof Long) {
                program.bindLong(i + 1, ((Number) value).longValue());
            } else if (value instanceof Number) {
                program.bindDouble(i + 1, ((Number) value).doubleValue());
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }
}
