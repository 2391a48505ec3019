/*
 * Shows an account's message rows in a ListView, read through the content resolver from an
 * account-specific URI. The rows are bound again whenever that URI reports a change while the
 * fragment is resumed. ItemBinder binds each cursor row and gives cluster rows an arrow that loads
 * the cluster's conversations as horizontal cards made by PreviewBinder. Taps go to the hosting
 * MessageList activity, which must be the context the fragment attaches to. The observer is
 * registered in onResume and removed in onPause, and the cursor is released when the view is
 * destroyed.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.ClusterMessageList;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.activity.PeopleMessageList;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.provider.EmailProvider;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * The list of conversations of a folder: the rows of the account's list that the engine sent, shown
 * again whenever the list changes. A cluster row opens in place to show its conversations as cards.
 */
public class MessageListFragment extends Fragment implements ConversationPreviewAdapter.OnPreviewClickListener {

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

    /**
     * newInstance stores the account UUID in the arguments under this key, and onCreate reads it
     * back from there.
     */
    private static final String ARG_ACCOUNT = "account";
    /** The height a cluster row grows by to show its cards. */
    private static final float PREVIEW_HEIGHT_DP = 120;

    /**
     * Set in onCreateView; refreshMessages uses it without a null check, so it must only be called
     * once the view exists.
     */
    public ListView listView;
    /**
     * Bound to the main looper, so the observer's onChange, and with it loadRows, runs on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The hosting activity, cast in onAttach; every later callback call relies on that cast.
     */
    public MessageList callback;
    /**
     * Created in onViewCreated; loadRows does nothing until it exists.
     */
    public ItemBinder clusterAdapter;
    public ActionMode actionMode;
    /** The engine's screen context of the list. */
    public final String listContext = "default";
    public Account account;
    /** The message opened last. */
    public MessageReference reference;
    private int collapsedHeight;
    /**
     * One-shot flag: the next loadRows scrolls to row 0 after swapping the cursor, then clears it.
     */
    private boolean resetRequired;

    /**
     * Reloads the whole cursor on every change of the rows URI; selfChange is not looked at.
     */
    private final ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            loadRows();
        }
    };

    /**
     * The UUID travels in the arguments bundle, so a fragment the system recreates gets the same
     * account.
     */
    public static MessageListFragment newInstance(String accountUuid) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, accountUuid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The height of a closed cluster row, 0 until a row was first opened.
     */
    public static int getCollapsedHeight(MessageListFragment fragment) {
        return fragment.collapsedHeight;
    }

    public static void setCollapsedHeight(MessageListFragment fragment, int height) {
        fragment.collapsedHeight = height;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a MessageList fails here with a ClassCastException.
        callback = (MessageList) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built any other way has no arguments
        // to read.
        account = BluePreferences.getPreferences(getContext()).getAccount(getArguments().getString(ARG_ACCOUNT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_list_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The empty view shows in place of the list while the adapter has no rows, including
        // before the first cursor arrives.
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the adapter is made, so clusterAdapter is still null while the host handles
        // this call.
        callback.onInitialize(this, view);
        clusterAdapter = new ItemBinder(this);
        listView.setAdapter(clusterAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyForDescendants is false, so only changes reported for exactly this URI trigger a
        // reload.
        getContext().getContentResolver().registerContentObserver(getRowsUri(), false, observer);
        // Loads at once, since changes made while paused were not observed.
        loadRows();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; an observer left registered would keep
        // reloading a hidden list.
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Swapping in a null cursor makes changeCursor close the old one, so the last query's
        // cursor is not left open.
        clusterAdapter.changeCursor(null);
    }

    private Uri getRowsUri() {
        // For example, an account with UUID u gives the provider's content URI followed by
        // account/u/messages.
        return Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + "/messages");
    }

    private void loadRows() {
        if (clusterAdapter != null) {
            // The query has no projection, selection or sort, so the provider decides the columns
            // and their order. It runs synchronously on the calling thread, and changeCursor
            // closes the previous cursor.
            clusterAdapter.changeCursor(getContext().getContentResolver().query(getRowsUri(), null, null, null, null));
            // The scroll to the top happens only after the new rows are bound, so it lands on the
            // fresh first row.
            if (resetRequired) {
                resetRequired = false;
                listView.setSelection(0);
            }
        }
    }

    public Account getAccount() {
        return account;
    }

    public boolean isEmpty() {
        // Also true before the view exists, when there is no adapter yet.
        return clusterAdapter == null || clusterAdapter.isEmpty();
    }

    public MessageReference getReference() {
        return reference;
    }

    /**
     * Opens the message: its key is found off the main thread, then the screen is handed it.
     */
    public void openMessage(MessageReference reference) {
        // Remembered so that startGemSummary can reopen the same message later.
        this.reference = reference;
        // The reference's uid becomes its numeric id, and a new id is assigned if the uid was
        // unseen. The load itself runs on the shared thread pool, off the main thread.
        Blue.getThreadPool().execute(new MessageLoadRunnable(this, account, MessageIdCodec.INSTANCE.decode(reference.uid),
                new MessageList.MessageInfo(), true, false));
    }

    /**
     * The access check for the AI summary passed: the conversation it is for, the one opened last,
     * is shown again.
     */
    public void startGemSummary() {
        if (reference != null) {
            openMessage(reference);
        }
    }

    /**
     * The list is to go back to its top when it is shown again, as after the account changed.
     */
    public void setResetRequired(boolean resetRequired) {
        this.resetRequired = resetRequired;
    }

    /**
     * Shows the list again at row index; with force the engine first syncs the list's folder. The
     * callback, if any, is told once the rows are shown.
     */
    public void refreshMessages(int index, boolean force, Account.RefreshCallback refreshCallback) {
        // The engine's current list for this screen context; it may belong to another account, or
        // be absent.
        ConversationListView list = ModelStore.forContext(listContext).getListView();
        // A forced refresh asks for a sync only when that list belongs to this fragment's account,
        // so another account's folder is never pulled. The local rows reload either way.
        if (force && list != null && account.getUuid().equals(list.getAccountId())) {
            InfraBridge.pullToRefresh(list.folderId);
        }
        loadRows();
        // Applied right after the synchronous reload, so the index refers to the new rows.
        listView.setSelection(index);
        if (refreshCallback != null) {
            // Called after the local reload; it is given no result of any sync that was requested.
            refreshCallback.onRefreshed();
        }
    }

    /**
     * The engine's key of the message with this list id.
     */
    public String buildMessageKey(Account account, long messageId) {
        // The account is not consulted, because ids are shared across accounts; an id that was
        // never issued gives null.
        return MessageIdCodec.INSTANCE.encode(messageId);
    }

    /**
     * A card opens its conversation; the trailing card opens the whole cluster in its own list.
     */
    @Override
    public void onPreviewClick(Conversation conversation, Account account, ConversationOptions options, int position) {
        // A non-null conversation means a card was tapped; a null one means the trailing card, and
        // then position names the cluster's list row.
        if (conversation != null) {
            // The conversation key's numeric id, assigned on first use, is passed for both id
            // arguments below.
            long messageId = MessageIdCodec.INSTANCE.decode(conversation.id);
            callback.openConversation(account, new ConversationItem(conversation), conversation.id, messageId,
                    messageId, listContext, null);
            return;
        }
        Cursor cursor = clusterAdapter.getCursor();
        // moveToPosition fails for a position the current cursor does not have, as after the rows
        // reloaded, and then nothing opens.
        if (cursor != null && cursor.moveToPosition(position)) {
            Recipient[] senders = AddressParser.parseList(cursor.getString(cursor.getColumnIndex("sender_list")));
            // A row with no parsable sender opens the cluster list with a null address and name.
            String address = senders.length > 0 ? senders[0].getAddress() : null;
            String name = senders.length > 0 ? senders[0].getDisplayName() : null;
            // The cluster list is keyed by the row's cluster_id column, with the first sender as
            // its person.
            startActivity(PeopleMessageList.createIntent(getContext(), ClusterMessageList.class, account,
                    new Recipient(address, name), cursor.getLong(cursor.getColumnIndex("cluster_id")), 0));
        }
    }

    /**
     * The holder of a list row that can open to show its cluster's cards: the row (expandView), its
     * own content (toggle.toggleView) and, once opened, the cards (previewView).
     */
    public static class ClusterRow {
        public static class Toggle {
            public View toggleView;
        }

        /**
         * Set once a cluster's conversations are loaded. Null means the row shows none, and
         * bindView then closes the row before binding it.
         */
        public Conversation[] conversations;
        /**
         * Chooses the minus or plus arrow in bindView.
         */
        public boolean isOpened;
        public View expandView;
        /**
         * Created by PreviewBinder.bind and removed in close; it is non-null only while cards are
         * attached.
         */
        public View previewView;
        public final Toggle toggle = new Toggle();
        /**
         * The cursor position bound last. A reused view bound to another position is closed, so
         * cards never show under the wrong row.
         */
        public int position;
    }

    /**
     * Binds the list's rows: sender, subject and date, unread rows in bold; a tap opens the
     * conversation, and a cluster row's arrow opens or closes its cards.
     */
    public static class ItemBinder extends CursorAdapter {
        public final MessageListFragment fragment;

        public ItemBinder(MessageListFragment fragment) {
            // Starts with no cursor and flags 0, so the adapter neither requeries nor observes
            // changes itself; loadRows supplies every cursor.
            super(fragment.getContext(), null, 0);
            this.fragment = fragment;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
            ClusterRow row = new ClusterRow();
            row.expandView = view;
            row.toggle.toggleView = view.findViewById(R.id.row_content);
            // The holder rides on the view's tag, so bindView finds it again when the view is
            // recycled.
            view.setTag(row);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ClusterRow row = (ClusterRow) view.getTag();
            // A recycled view now at another position, or one whose cards never loaded, goes back
            // to its closed state first. A row bound again at the same position with loaded cards
            // stays open.
            if (row.position != cursor.getPosition() || row.conversations == null) {
                close(row);
            }
            row.position = cursor.getPosition();
            // Only the first sender is shown: its display name when it has one, else its address.
            // An empty sender list shows an empty sender.
            Recipient[] senders = AddressParser.parseList(cursor.getString(cursor.getColumnIndex("sender_list")));
            String sender = "";
            if (senders.length > 0) {
                sender = TextUtils.isEmpty(senders[0].getDisplayName()) ? senders[0].getAddress() : senders[0].getDisplayName();
            }
            TextView senderView = (TextView) view.findViewById(R.id.sender);
            TextView subjectView = (TextView) view.findViewById(R.id.subject);
            senderView.setText(sender);
            subjectView.setText(cursor.getString(cursor.getColumnIndex("subject")));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            ((TextView) view.findViewById(R.id.date)).setText(DateUtils.getRelativeTimeSpanString(context, date));
            // A read value of 0 marks the row unread, so sender and subject turn bold; any other
            // value keeps normal weight.
            int style = cursor.getInt(cursor.getColumnIndex("read")) == 0 ? Typeface.BOLD : Typeface.NORMAL;
            senderView.setTypeface(null, style);
            subjectView.setTypeface(null, style);

            final ImageView arrow = (ImageView) view.findViewById(R.id.cluster_toggle);
            // A thread_position of -1 marks a cluster row; the arrow only shows when the host also
            // has threading enabled.
            boolean cluster = cursor.getInt(cursor.getColumnIndex("thread_position")) == -1;
            if (cluster && fragment.callback.isThreadingEnabled()) {
                arrow.setVisibility(View.VISIBLE);
                arrow.setImageResource(row.isOpened ? R.drawable.cluster_minus : R.drawable.cluster_plus);
                // A new load task is made on every bind, with the cluster key built as account
                // UUID, a dot and cluster_id (for example u.42); each arrow tap runs it.
                final ConversationLoadTask load = new ConversationLoadTask(fragment,
                        fragment.account.getUuid() + "." + cursor.getLong(cursor.getColumnIndex("cluster_id")), date, row, arrow);
                arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        load.run();
                    }
                });
            } else {
                arrow.setVisibility(View.GONE);
            }
            // Column 0 is read as the row's id, the first of COLUMNS; the same value fills both id
            // arguments of the click listener.
            long messageId = cursor.getLong(0);
            InfraItem item = InfraUtils.readItem(cursor);
            // A fresh listener is set on every bind, so a recycled view never keeps the previous
            // row's target.
            row.toggle.toggleView.setOnClickListener(new ItemClickListener(this, fragment.account, messageId, item, messageId));
        }

        /**
         * Puts an opened row back to its own height and drops its cards, as when the row shows
         * another conversation.
         */
        private static void close(ClusterRow row) {
            // PreviewBinder.bind added the cards to expandView, so expandView must be a ViewGroup.
            if (row.previewView != null) {
                ((ViewGroup) row.expandView).removeView(row.previewView);
                row.previewView = null;
            }
            // Both heights go back to wrap content, so whatever height the row was given while
            // open no longer applies.
            row.expandView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            row.toggle.toggleView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            row.isOpened = false;
            // With conversations cleared, the next bindView closes the row again, even at the same
            // position, until cards are loaded anew.
            row.conversations = null;
        }

        /**
         * Shows the cluster's conversations on the row's cards.
         */
        public void bindConversations(ClusterRow row, Conversation[] conversations) {
            ((ConversationPreviewAdapter) ((RecyclerView) row.previewView).getAdapter()).setConversations(
                    Arrays.asList(conversations), fragment.account, null, row.position);
        }
    }

    /**
     * Makes a cluster row's cards, and binds each card's views.
     */
    public static class PreviewBinder {

        /**
         * Adds the cards, empty, under the row's content.
         */
        public static void bind(ItemBinder adapter, ClusterRow row) {
            Context context = adapter.fragment.getContext();
            // One horizontal RecyclerView is built for each row, every time that row opens.
            RecyclerView preview = new RecyclerView(context);
            preview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The minimum height is PREVIEW_HEIGHT_DP converted for the screen density; for
            // example, a density of 2 gives 240 px.
            preview.setMinimumHeight(AppHelper.dpToPx(PREVIEW_HEIGHT_DP));
            // Created without conversations; bindConversations supplies them later, together with
            // the row position.
            ConversationPreviewAdapter cards = new ConversationPreviewAdapter(context, null, adapter.fragment.account,
                    null, row.position, new PreviewBinder());
            // Card taps are handed to the fragment's onPreviewClick.
            cards.setListener(adapter.fragment);
            preview.setAdapter(cards);
            ((ViewGroup) row.expandView).addView(preview, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Recorded so that close can remove the cards and bindConversations can reach their
            // adapter.
            row.previewView = preview;
        }

        public void bindViews(PreviewItemView views, View view, boolean withSnippet) {
            views.subjectView = (TextView) view.findViewById(R.id.preview_subject);
            views.snippetView = (TextView) view.findViewById(R.id.preview_snippet);
            views.dateView = (TextView) view.findViewById(R.id.preview_date);
            views.starView = (ImageView) view.findViewById(R.id.preview_star);
            views.unreadView = view.findViewById(R.id.preview_unread);
            views.imailIconView = (ImageView) view.findViewById(R.id.preview_imail_icon);
            // Without a snippet the snippet view is GONE, so it takes no space in the card.
            views.snippetView.setVisibility(withSnippet ? View.VISIBLE : View.GONE);
        }

        public void setupLayout(PreviewItemView views) {
            views.subjectView.setSingleLine(true);
            views.subjectView.setEllipsize(TextUtils.TruncateAt.END);
            views.snippetView.setMaxLines(2);
            views.snippetView.setEllipsize(TextUtils.TruncateAt.END);
        }

        public void setupColors(PreviewItemView views) {
            ThemeSettings theme = ThemeSettings.getInstance();
            // In the dark theme, text is white on dark grey; otherwise it is black on the theme's
            // background colour. Snippets are grey in both.
            int text = theme.darkTheme ? Color.WHITE : Color.BLACK;
            views.view.setBackgroundColor(theme.darkTheme ? Color.DKGRAY : theme.backgroundColor);
            views.subjectView.setTextColor(text);
            views.snippetView.setTextColor(Color.GRAY);
            views.dateView.setTextColor(text);
        }

        public void setupListener(PreviewItemView views, View.OnClickListener starListener) {
            views.starView.setOnClickListener(starListener);
        }

        public void resetViews(PreviewItemView views) {
            views.subjectView.setText(null);
            views.snippetView.setText(null);
            views.dateView.setText(null);
            views.starView.setVisibility(View.GONE);
        }

        /**
         * An unread card shows the dot in the account's colour.
         */
        public void bindReadState(PreviewItemView views, Account account, boolean isRead) {
            // An account colour of 0 counts as unset and falls back to blue.
            views.unreadView.setBackgroundColor(account.getColor() == 0 ? Color.BLUE : account.getColor());
            // INVISIBLE rather than GONE, so read and unread cards keep the same layout.
            views.unreadView.setVisibility(isRead ? View.INVISIBLE : View.VISIBLE);
        }

        public void bindStarred(PreviewItemView views, boolean starred) {
            views.starView.setVisibility(starred ? View.VISIBLE : View.GONE);
        }

        /**
         * An empty subject shows as "(no subject)" when noSubjectText; unread in bold.
         */
        public void bindSubject(PreviewItemView views, String subject, boolean isRead, boolean noSubjectText) {
            if (TextUtils.isEmpty(subject) && noSubjectText) {
                // The placeholder text comes from the card view's own context.
                subject = views.view.getContext().getString(R.string.general_no_subject);
            }
            views.subjectView.setText(subject);
            views.subjectView.setTypeface(null, isRead ? Typeface.NORMAL : Typeface.BOLD);
        }

        public void bindDate(PreviewItemView views, CharSequence date, boolean bold) {
            views.dateView.setText(date);
            views.dateView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * A refresh of the list that waits to run: it holds the list weakly, so that a list gone
     * meanwhile is not kept nor refreshed.
     */
    public static class RefreshTask {
        private final WeakReference<MessageListFragment> fragmentRef;

        public RefreshTask(MessageListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Callers get the fragment from this reference and must expect null once the fragment has
         * been collected.
         */
        public static WeakReference<MessageListFragment> getFragmentRef(RefreshTask task) {
            return task.fragmentRef;
        }
    }
}
