/*
 * Serves one account's conversation list, taken from the model store, as a cursor, and refuses
 * every write with UnsupportedOperationException. A query reads the account uuid and optional
 * context from the path, takes the store's current list for that context, and returns it only if
 * it belongs to that account. Otherwise the query returns an empty cursor with the same columns.
 */
package com.belroria.blue.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.belroria.blue.infra.models.ConversationListView;

import java.util.List;

import unnamed.InfraCursor;
import unnamed.MessageListFragment;
import unnamed.ModelStore;

/**
 * The mail the engine has sent, as rows: content://…/account/&lt;uuid&gt;/messages/&lt;context&gt; is the
 * conversation list of that screen context ("default" when left out) when it belongs to the account.
 * The store notifies this URI when the list changes. Read only.
 */
public class EmailProvider extends ContentProvider {
    public static final String AUTHORITY = "com.belroria.blue.provider.Email";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !path.get(0).equals("account") || !path.get(2).equals("messages")) {
            throw new IllegalArgumentException("unknown URI " + uri);
        }
        ConversationListView list = ModelStore.forContext(path.size() > 3 ? path.get(3) : "default").getListView();
        // A list for another account, or no list at all, gives an empty cursor with
        // MessageListFragment's columns, so callers always see the same schema.
        Cursor cursor = list != null && path.get(1).equals(list.getAccountId())
                ? new InfraCursor(list) : new MatrixCursor(MessageListFragment.COLUMNS);
        // The notification URI leaves out the context segment, so every context of an account
        // watches the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), Uri.withAppendedPath(CONTENT_URI, "account/" + path.get(1) + "/messages"));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
