package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.provider.EmailProvider;

/**
 * The list of conversations of a folder: the rows of the account's list that the engine sent, shown
 * again whenever the list changes.
 */
public class MessageListFragment extends Fragment {

    /**
     * The columns of a list row, in the order {@link com.belroria.blue.infra.models.Conversation#getRow}
     * fills them and {@link LocalFolderStore.LocalMessage#readFromCursor} reads them back.
     */
    public static final String[] COLUMNS = {
            "_id", "uid", "internal_date", "subject", "date", "sender_list", "to_list", "cc_list", "read",
            "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview", "thread_position",
            "account_uuid", "folder_name", "is_answered", "date_modified", "message_id", "local_attachment_count",
            "importance", "cluster_key", "attachment_type", "bcc_list", "cluster_id", "c27", "author",
            "date_deleted", "c30", "cluster_id_2", "flags", "position", "date_flagged", "date_due", "c36", "thread_read",
            "thread_flagged", "c39", "sort_key", "priority", "c42", "date_created", "date_moved", "date_read", "c46",
            "unread_count", "message_count", "total_count", "related_count", "attachment_missing"
    };

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_FOLDER = "folder";

    public ListView listView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ActionMode actionMode;
    public Account2 account;
    public String folderName;
    private ItemBinder adapter;
    private MessageReference reference;
    private boolean resetRequired;

    private final ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            loadRows();
        }
    };

    public static MessageListFragment newInstance(String accountUuid, String folderName) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountUuid);
        args.putString(ARG_FOLDER, folderName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = BluePreferences.getPreferences(getContext()).getAccount(getArguments().getString(ARG_ACCOUNT));
        folderName = getArguments().getString(ARG_FOLDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_list_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        adapter = new ItemBinder(this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getContext().getContentResolver().registerContentObserver(getRowsUri(), false, observer);
        loadRows();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.changeCursor(null);
    }

    private Uri getRowsUri() {
        return Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + "/messages");
    }

    private void loadRows() {
        if (adapter != null) {
            adapter.changeCursor(getContext().getContentResolver().query(getRowsUri(), null, null, null, null));
            if (resetRequired) {
                resetRequired = false;
                listView.setSelection(0);
            }
        }
    }

    public Account2 getAccount() {
        return account;
    }

    public boolean isEmpty() {
        return adapter == null || adapter.isEmpty();
    }

    /**
     * The message opened last.
     */
    public MessageReference getReference() {
        return reference;
    }

    public void openMessage(MessageReference reference) {
        this.reference = reference;
    }

    /**
     * The list is to go back to its top when it is shown again, as after the account changed.
     */
    public void setResetRequired(boolean resetRequired) {
        this.resetRequired = resetRequired;
    }

    /**
     * Binds a row: its sender, subject and date; unread rows in bold.
     */
    public static class ItemBinder extends CursorAdapter {
        public final MessageListFragment fragment;

        public ItemBinder(MessageListFragment fragment) {
            super(fragment.getContext(), null, 0);
            this.fragment = fragment;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Recipient[] senders = AddressParser.parseList(cursor.getString(cursor.getColumnIndex("sender_list")));
            String sender = "";
            if (senders.length > 0) {
                sender = TextUtils.isEmpty(senders[0].getDisplayName()) ? senders[0].getAddress() : senders[0].getDisplayName();
            }
            TextView senderView = (TextView) view.findViewById(R.id.sender);
            TextView subjectView = (TextView) view.findViewById(R.id.subject);
            senderView.setText(sender);
            subjectView.setText(cursor.getString(cursor.getColumnIndex("subject")));
            ((TextView) view.findViewById(R.id.date)).setText(
                    DateUtils.getRelativeTimeSpanString(context, cursor.getLong(cursor.getColumnIndex("date"))));
            int style = cursor.getInt(cursor.getColumnIndex("read")) == 0 ? Typeface.BOLD : Typeface.NORMAL;
            senderView.setTypeface(null, style);
            subjectView.setTypeface(null, style);
        }
    }
}
