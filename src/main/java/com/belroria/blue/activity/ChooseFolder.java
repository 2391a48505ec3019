/*
 * Shows one account's folders in a filterable list and returns the choice to the calling activity
 * as a result intent. The intent extras read in onCreate set which folders are dropped, which row
 * is preselected and whether rows carry checkboxes. onCreate then asks MessagingController for the
 * folder list. The listener's listFolders filters and sorts the names, fills the adapter on the UI
 * thread and posts the preselected row through FolderHandler. In single mode a tap returns the
 * folder name at once; in multi-selection mode the checked names live in mSelectedFolders and
 * finish() returns their ids.
 */
package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Account;
import unnamed.AppHelper;
import unnamed.FontSizes;
import unnamed.Folder;
import unnamed.FolderInfoHolder;
import unnamed.ListFilter;
import unnamed.LocalFolderStore;
import unnamed.Localizer;
import unnamed.MessagingController;
import unnamed.MessagingListener;
import org.apache.commons.lang.StringUtils;

/**
 * Nearly every field is public and mutable. The adapter, the listener and the click handler all
 * share mSelectedFolders, mFolderIdMap and mInboxFolderName, so each of them sees the others'
 * changes.
 */
public class ChooseFolder extends BlueListActivity {

    public static final String EXTRA_ACCOUNT = "com.belroria.blue.ChooseFolder_account";

    public static final String EXTRA_CUR_FOLDER = "com.belroria.blue.ChooseFolder_curfolder";

    /**
     * This key is private, so only code in this class can put it on an intent. When it is present,
     * the named folder is preselected instead of the current folder.
     */
    private static final String EXTRA_SEL_FOLDER = "com.belroria.blue.ChooseFolder_selfolder";

    public static final String EXTRA_NEW_FOLDER = "com.belroria.blue.ChooseFolder_newfolder";

    public static final String EXTRA_MESSAGE = "com.belroria.blue.ChooseFolder_message";

    private static final String EXTRA_SHOW_CURRENT = "com.belroria.blue.ChooseFolder_showcurrent";

    private static final String EXTRA_SHOW_OPTION_NONE = "com.belroria.blue.ChooseFolder_showOptionNone";

    private static final String EXTRA_SHOW_DRAFTS = "com.belroria.blue.ChooseFolder_showDrafts";

    private static final String EXTRA_SHOW_SPAM = "com.belroria.blue.ChooseFolder_showSpam";

    private static final String EXTRA_SHOW_TRASH = "com.belroria.blue.ChooseFolder_showTrash";

    private static final String EXTRA_SHOW_DISPLAYABLE_ONLY = "com.belroria.blue.ChooseFolder_showDisplayableOnly";

    private static final String EXTRA_IS_DELETE_FOLDER = "com.belroria.blue.ChooseFolder_DELETE_FOLDER";

    private static final String EXTRA_IS_RENAME_FOLDER = "com.belroria.blue.ChooseFolder_RENAME_FOLDER";

    public static final String EXTRA_FOLDER_MULTI_SELECTION = "com.belroria.blue.ChooseFolder_isMultiSelection";

    public static final String EXTRA_FOLDER_MULTI_SELECTION_RESULT = "com.belroria.blue.ChooseFolder_resultMultiFoldersChecked";

    /**
     * Placed as the first row when EXTRA_SHOW_OPTION_NONE is present. It is shown and returned
     * exactly as written.
     */
    private static final String FOLDER_NONE = "-NONE-";

    private static final int MSG_LOAD_FOLDERS_STATE = 1;

    private static final int MSG_SELECT_FOLDER = 2;

    /**
     * Looked up in onCreate from the EXTRA_ACCOUNT uuid. Listener callbacks for any other account
     * are ignored by comparing against this field.
     */
    public Account mAccount;

    public MessageReference mFolderMessageRef;

    public String mCurrentFolder;

    public String mSelectFolder;

    /**
     * The real name of the inbox, recorded while the list is built. It stays null until the first
     * listFolders callback, and until then no localized label is mapped back to a real name.
     */
    public String mInboxFolderName;

    public ArrayAdapter<String> mAdapter;

    public LayoutInflater mInflater;

    public Account.SortType mSortType;

    public final FolderHandler mHandler = new FolderHandler();

    /**
     * While true (the default), the current folder is left out of the list. Putting any
     * EXTRA_SHOW_CURRENT value on the intent turns this off.
     */
    public boolean mShowCurrentFolder = true;

    public boolean mShowOptionNone = false;

    /**
     * When true, the drafts folder is dropped from the list. mShowTrash and mShowSpam do the same
     * for trash and spam.
     */
    public boolean mShowDrafts = false;

    public boolean mShowTrash = false;

    public boolean mShowSpam = false;

    public boolean mIsMultiSelectionEnabled = false;

    /**
     * Real folder names, never the localized inbox label. Entries are added for subscribed folders
     * during loading, and taps add or remove them.
     */
    public final Set<String> mSelectedFolders = new HashSet<String>();

    /**
     * Maps a folder name to its InfraFolder id. It is filled only in multi-selection mode, and
     * only for local folders that have an InfraFolder.
     */
    public final Map<String, String> mFolderIdMap = new HashMap<String, String>();

    public final FontSizes mFontSizes = Blue.getFontSizes();

    /**
     * Kept as each row view's tag, so a recycled row skips the findViewById lookups.
     */
    public static class FolderViewHolder {
        public TextView folderNameView;

        public ImageView folderIconView;

        public RelativeLayout activeIconsView;

        public CheckBox folderCheckView;
    }

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that builds the
     * activity. Its messages therefore run on the UI thread, whatever thread posts them.
     */
    public class FolderHandler extends Handler {
        /**
         * Sends the state as arg1, with 1 for loading and 0 for idle.
         */
        public void postLoadingState(boolean state) {
            Message msg = new Message();
            msg.what = MSG_LOAD_FOLDERS_STATE;
            msg.arg1 = state ? 1 : 0;
            sendMessage(msg);
        }

        public void postSelection(int msgIndex) {
            Message msg = new Message();
            msg.what = MSG_SELECT_FOLDER;
            msg.arg1 = msgIndex;
            sendMessage(msg);
        }

        /**
         * A selection message scrolls the list so that row arg1 is shown. Because it is queued
         * after the adapter refill, the row already exists when this runs.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SELECT_FOLDER) {
                getListView().setSelection(msg.arg1);
            }
        }
    }

    public class FolderAdapter extends ArrayAdapter<String> {

        public final int mResourceId;

        /**
         * Created on first use by getFilter and reused afterwards.
         */
        public Filter mFilter = null;

        public FolderAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mResourceId = textViewResourceId;
        }

        public final Drawable getFolderIcon(String folderName, Account account) {
            Resources resources = getResources();
            Drawable iconFolder = resources.getDrawable(R.drawable.folder_regular);
            // An empty or null name keeps the regular folder icon.
            if (!StringUtils.isEmpty(folderName)) {
                // Only the inbox test ignores case; the other special folders must match exactly.
                if (folderName.equalsIgnoreCase(account.getInboxFolderName())) {
                    iconFolder = resources.getDrawable(R.drawable.folder_inbox);
                } else if (folderName.equals(account.getSentFolderName())) {
                    iconFolder = resources.getDrawable(R.drawable.folder_sent);
                } else if (folderName.equals(account.getDraftsFolderName())) {
                    iconFolder = resources.getDrawable(R.drawable.folder_draft);
                } else if (folderName.equals(account.getTrashFolderName())) {
                    iconFolder = resources.getDrawable(R.drawable.folder_trash);
                } else if (folderName.equals(account.getSpamFolderName())) {
                    iconFolder = resources.getDrawable(R.drawable.folder_spam);
                } else if (folderName.equals(account.getOutboxFolderName())) {
                    iconFolder = resources.getDrawable(R.drawable.folder_outbox);
                }
            }
            // mutate() gives this drawable its own state. Without it, the color filter could also
            // tint other drawables loaded from the same resource.
            iconFolder.mutate().setColorFilter(account.getColor(), PorterDuff.Mode.SRC_ATOP);
            return iconFolder;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ListFilter<String>(this);
            }
            return mFilter;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            FolderViewHolder holder;

            // A new row is inflated only when there is no view to recycle, and its holder is built
            // once here.
            if (convertView == null) {
                convertView = mInflater.inflate(mResourceId, parent, false);

                holder = new FolderViewHolder();
                holder.folderNameView = (TextView)convertView.findViewById(R.id.folder_name);
                holder.folderIconView = (ImageView)convertView.findViewById(R.id.folder_image);
                holder.activeIconsView = (RelativeLayout)convertView.findViewById(R.id.active_icons);
                holder.folderCheckView = (CheckBox)convertView.findViewById(R.id.folder_check);

                // The checkbox is hidden on inflation only. Multi-selection is fixed in onCreate
                // before any row is built, so a recycled row keeps the same visibility.
                if (!mIsMultiSelectionEnabled) {
                    holder.folderCheckView.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder)convertView.getTag();
            }

            // The adapter holds display strings, so the inbox label is turned back into the real
            // name for the icon, the display name and the checked state.
            String folderName = getFolderName(getItem(position));

            holder.folderNameView.setText(FolderInfoHolder.getDisplayName(getContext(), mAccount, folderName));
            holder.folderIconView.setImageDrawable(getFolderIcon(folderName, mAccount));
            holder.activeIconsView.setVisibility(View.GONE);

            mFontSizes.setViewTextSize(holder.folderNameView,
                    mFontSizes.getFolderNameSize());

            // Set on every bind, so recycled rows follow the current wrap preference.
            if (Blue.wrapFolderNames()) {
                holder.folderNameView.setEllipsize(null);
                holder.folderNameView.setSingleLine(false);
            } else {
                holder.folderNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                holder.folderNameView.setSingleLine(true);
            }

            // Reset on every bind; otherwise a recycled row would keep the checkbox state of the
            // folder it showed before.
            if (mIsMultiSelectionEnabled) {
                holder.folderCheckView.setChecked(mSelectedFolders.contains(folderName));
            }

            return convertView;
        }

    }

    public final MessagingListener mListener = new MessagingListener() {

        // Builds the list in stages. It drops unwanted folders, splits the rest into local and
        // remote, sorts each group and joins them after the optional none row. It then computes
        // display names and the preselected row. The adapter is filled only in the finally block
        // on the UI thread.
        @Override
        public void listFolders(final Account account, final Folder[] folders) {
            if (!account.equals(mAccount)) {
                return;
            }
            final Account.SortType sortType = mSortType;

            final List<String> localFolderNames = new ArrayList<String>();
            final List<String> remoteFolderNames = new ArrayList<String>();
            final List<String> displayFolderNames = new ArrayList<String>();
            final Map<String, Boolean> subscriptions = new HashMap<String, Boolean>();

            for (final Folder folder : folders) {
                final String folderName = folder.getName();

                // Inbox names match without case. For example, with inbox "INBOX" and current
                // folder "inbox", a folder named "Inbox" is still treated as the current folder
                // and skipped.
                if (mShowCurrentFolder
                        && (folderName.equals(mCurrentFolder) || (mAccount.getInboxFolderName()
                                .equalsIgnoreCase(mCurrentFolder) && mAccount.getInboxFolderName()
                                .equalsIgnoreCase(folderName)))) {
                    continue;
                }

                if (mShowDrafts && folderName.equals(mAccount.getDraftsFolderName())) {
                    continue;
                }

                if (mShowTrash && folderName.equals(mAccount.getTrashFolderName())) {
                    continue;
                }

                if (mShowSpam && folderName.equals(mAccount.getSpamFolderName())) {
                    continue;
                }

                // The archive folder is dropped only when the account hides optional folders.
                if (mAccount.isOptionalFolderHidden() && folderName.equals(mAccount.getArchiveFolderName())){

                    continue;
                }

                // Called only for folders that survive the filters above.
                folder.refresh();

                if (folder.isLocal()) {
                    localFolderNames.add(folderName);
                } else {
                    remoteFolderNames.add(folderName);
                }

                // Only local-store folders that have an InfraFolder record a subscription flag and
                // an id. Any other folder can still be checked by tapping, but it has no id to
                // return.
                if (mIsMultiSelectionEnabled && folder instanceof LocalFolderStore.LocalFolder) {
                    InfraFolder infraFolder = ((LocalFolderStore.LocalFolder) folder).getFolder();
                    if (infraFolder !=null){
                        subscriptions.put(folderName,infraFolder.isSubscribed);
                        mFolderIdMap.put(folderName,infraFolder.id);
                    }

                }

            }

            // Orders by rank: inbox 0, drafts 1, sent 2, trash 3, spam 4, outbox 5, archive 6,
            // everything else 7. For example, Trash sorts before Archive, and both sort before
            // "Work".
            final Comparator<String> folderFirstComparator = new Comparator<String>() {

                // The first matching test wins. Unlike the filters above, the inbox test here is
                // exact, so a case-variant inbox name gets rank 7.
                public int getFolderRank(String folder) {
                    if (folder.equals(mAccount.getInboxFolderName())) {
                        return 0;
                    } else if (folder.equals(mAccount.getDraftsFolderName())) {
                        return 1;
                    } else if (folder.equals(mAccount.getSentFolderName())) {
                        return 2;
                    } else if (folder.equals(mAccount.getTrashFolderName())) {
                        return 3;
                    } else if (folder.equals(mAccount.getSpamFolderName())) {
                        return 4;
                    } else if (folder.equals(mAccount.getArchiveFolderName())) {
                        return 6;
                    } else if (folder.equals(mAccount.getOutboxFolderName())) {
                        return 5;
                    } else {
                        return 7;
                    }
                }

                @Override
                public int compare(String lhs, String rhs) {
                    final int lhsFolderScore = getFolderRank(lhs);
                    final int rhsFolderScore = getFolderRank(rhs);

                    // Equal ranks sort alphabetically without case. The case-sensitive fallback
                    // makes the order total: "Work" sorts before "work" because upper-case letters
                    // have lower code points.
                    if (lhsFolderScore == rhsFolderScore) {
                        final int comparison =
                                lhs.compareToIgnoreCase(rhs);

                        return (comparison != 0) ?
                                comparison :
                                lhs.compareTo(rhs);
                    }

                    return lhsFolderScore > rhsFolderScore ? 1 : -1;
                }

            };

            // Each group is sorted on its own, so every local folder comes before every remote
            // one. A remote folder of rank 0 still follows a local folder of rank 7.
            Collections.sort(localFolderNames, folderFirstComparator);
            Collections.sort(remoteFolderNames, folderFirstComparator);

            final List<String> folderNames = new ArrayList<String>(
                    localFolderNames.size() + remoteFolderNames.size() + (mShowOptionNone? 1 : 0));

            // The none option is always row 0, ahead of both groups, and it is never sorted.
            if (mShowOptionNone) {
                folderNames.add(FOLDER_NONE);
            }
            folderNames.addAll(localFolderNames);
            folderNames.addAll(remoteFolderNames);

            int preSelectFolderIdx = -1;
            // Worked case: with names Inbox, Outbox, Work, the Inbox gets index 0 and the size
            // becomes 1. Outbox gets index 1 but adds no row. Work also gets index 1, which is its
            // row.
            int curFolderIdx = 0;

            // If anything in the loop throws, the finally block still refills the adapter with the
            // rows built so far. The exception then propagates and skips the preselection post.
            try {

                for (final String folder : folderNames) {

                    // The inbox is matched without case. It is shown under the localized label,
                    // and its real name is stored for getFolderName and the click handler.
                    if (mAccount.getInboxFolderName().equalsIgnoreCase(folder)) {
                        displayFolderNames.add(
                                Localizer.getInstance().getString(
                                "special_mailbox_name_inbox",R.string.special_mailbox_name_inbox));

                        mInboxFolderName = folder;
                    } else if (Blue.ERROR_FOLDER_NAME.equals(folder) ||
                            account.getOutboxFolderName().equals(folder) ||
                            account.getScheduledOutboxFolderName().equals(folder)) {
                        // These folders are not offered for selection.
                    } else {
                        displayFolderNames.add(folder);
                    }

                    // A folder passed in through EXTRA_SEL_FOLDER takes priority. The current
                    // folder is used only when no such folder was given.
                    if (mSelectFolder != null) {
                        if (folder.equals(mSelectFolder)) {
                            preSelectFolderIdx = curFolderIdx;
                        }
                    } else {
                        if (folder.equals(mCurrentFolder)
                                || (mAccount.getInboxFolderName().equalsIgnoreCase(mCurrentFolder)
                                        && mAccount.getInboxFolderName().equalsIgnoreCase(folder))) {
                            preSelectFolderIdx = curFolderIdx;
                        }
                    }

                    // Subscribed folders start out checked. This loop only adds to
                    // mSelectedFolders, so a later callback never clears a box the user checked.
                    if (mIsMultiSelectionEnabled) {
                        final Boolean isSubscribed = subscriptions.get(folder);
                        if ((isSubscribed != null) && isSubscribed) {
                            mSelectedFolders.add(folder);
                        }
                    }

                    // The index counts only the folders shown, as the list's rows do.
                    curFolderIdx = displayFolderNames.size();
                }
            } finally {

                // The adapter is changed only on the UI thread, whichever thread delivers this
                // callback. Clearing first means a repeated callback replaces the list rather than
                // appending to it.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mAdapter.clear();
                        for (final String folder : displayFolderNames) {
                            mAdapter.add(folder);
                        }
                        mAdapter.notifyDataSetChanged();
                        getListView().setTextFilterEnabled(true);
                    }
                });
            }

            // Posted after the refill was queued, so the handler's setSelection runs against the
            // filled list. It is sent only when the target folder appeared in folderNames.
            if (preSelectFolderIdx != -1) {
                mHandler.postSelection(preSelectFolderIdx);
            }
        }

        // This callback and the two below post a loading state only when the event is for this
        // activity's account.
        @Override
        public void listFoldersFailed(Account account, String err) {
            if (!account.equals(mAccount)) {
                return;
            }
            mHandler.postLoadingState(false);
        }

        @Override
        public void listFoldersFinished(Account account) {
            if (!account.equals(mAccount)) {
                return;
            }
            mHandler.postLoadingState(false);
        }

        @Override
        public void listFoldersStarted(Account account) {
            if (!account.equals(mAccount)) {
                return;
            }
            mHandler.postLoadingState(true);
        }

    };

    /**
     * The real name of the folder a row shows: the inbox's row shows its localized label.
     */
    public final String getFolderName(String shown) {
        return mInboxFolderName != null && Localizer.getInstance().getString(
                "special_mailbox_name_inbox", R.string.special_mailbox_name_inbox).equals(shown) ? mInboxFolderName : shown;
    }

    /**
     * Returns ids in the iteration order of the HashSet, which has no fixed order. A checked name
     * with no entry in mFolderIdMap puts null in its slot, and an empty selection gives an empty
     * array.
     */
    public final String[] getCheckedFolders(){
        String[] result = new String[mSelectedFolders.size()];
        int i =0;

        for (String folder : mSelectedFolders) {
            result[i] = mFolderIdMap.get(folder);
            i+=1;
        }
        return result;

    }

    @Override
    public void finish() {

        // In multi-selection mode, every way of leaving the screen, including the home button,
        // goes through here. The checked ids are set as the result before the activity closes.
        if (mIsMultiSelectionEnabled){
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ACCOUNT, mAccount.getUuid());
            intent.putExtra(EXTRA_FOLDER_MULTI_SELECTION_RESULT, getCheckedFolders());

            setResult(RESULT_OK, intent);
            AppHelper.prepareFinish(this);

            // super.finish is deferred by 150 ms instead of running at once. The outer class's
            // super is named because an unqualified super would refer to Runnable's superclass.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChooseFolder.super.finish();
                }
            }, 150);
        }
        else {
            super.finish();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate. So does the soft input mode.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        if (Blue.isShowKeyboardInMoveScreen()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        contentLayoutId = R.layout.list_filterable_content_simple;

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // CHOICE_MODE_NONE leaves all check state to the checkboxes and mSelectedFolders, not to
        // the ListView.
        getListView().setFastScrollEnabled(true);
        getListView().setItemsCanFocus(false);
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);

        Intent intent = getIntent();

        String accountUuid = intent.getStringExtra(EXTRA_ACCOUNT);

        mAccount = BluePreferences.getPreferences(this).getAccount(accountUuid);
        mFolderMessageRef = (MessageReference)intent.getParcelableExtra(EXTRA_MESSAGE);

        mCurrentFolder = intent.getStringExtra(EXTRA_CUR_FOLDER);
        mSelectFolder = intent.getStringExtra(EXTRA_SEL_FOLDER);

        // Only the presence of these string extras matters; their values are never read. An extra
        // sent through putExtra with a boolean would not be found by getStringExtra.
        if (intent.getStringExtra(EXTRA_SHOW_CURRENT) != null) {
            mShowCurrentFolder = false;
        }

        if (intent.getStringExtra(EXTRA_SHOW_OPTION_NONE) != null) {
            mShowOptionNone = true;
        }

        if (intent.getStringExtra(EXTRA_SHOW_DRAFTS) != null) {
            mShowDrafts = true;
        }

        if (intent.getStringExtra(EXTRA_SHOW_TRASH) != null) {
            mShowTrash = true;
        }

        if (intent.getStringExtra(EXTRA_SHOW_SPAM) != null) {
            mShowSpam = true;
        }

        intent.getStringExtra(EXTRA_SHOW_DISPLAYABLE_ONLY);

        if(intent.hasExtra(EXTRA_IS_DELETE_FOLDER)){
            setTitle(R.string.delete_folder_title);
        }

        // When both title extras are present, the rename title wins because it is set last.
        if(intent.hasExtra(EXTRA_IS_RENAME_FOLDER)){
            setTitle(R.string.rename_folder_title);
        }

        // An absent current folder becomes "", so the returned EXTRA_CUR_FOLDER and the name
        // comparisons never see null.
        if (mCurrentFolder == null) {
            mCurrentFolder = "";
        }

        // This must be set before the adapter exists and before listFolders runs, because getView
        // and the listener both read it.
        mIsMultiSelectionEnabled = intent.getBooleanExtra(EXTRA_FOLDER_MULTI_SELECTION, false);

        mAdapter = new FolderAdapter(this, R.layout.folder_list_checkable_item);

        setListAdapter(mAdapter);
        EditText filterText = (EditText) findViewById(R.id.filter_edit_txt);

        filterText.setHint(Localizer.getInstance().getString("search_folder_hint",R.string.search_folder_hint));
        // Each edit runs the adapter's filter on the typed text.
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mAdapter.getFilter().filter(s);

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Assigned before the folder request below, which the listener reads back as mSortType.
        mSortType = mAccount.getFolderSortType();

        MessagingController msgController = MessagingController.getInstance(getApplication());

        // Every field the listener reads is already set by this point, so the request can start.
        msgController.listFolders(mAccount, false, mListener);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Multi mode toggles the tapped row's checkbox and mirrors the new state into
                // mSelectedFolders under the real folder name. The screen stays open.
                if (mIsMultiSelectionEnabled) {
                    FolderViewHolder mHolder = (FolderViewHolder) view.getTag();

                    mHolder.folderCheckView.setChecked(!mHolder.folderCheckView.isChecked());

                    String folderName = getFolderName(mAdapter.getItem(position));

                    // An empty name is never added to or removed from the selection.
                    if (!StringUtils.isEmpty(folderName))
                    {
                        if (mHolder.folderCheckView.isChecked()) {
                            mSelectedFolders.add(folderName);
                        }
                        else{
                            mSelectedFolders.remove(folderName);
                        }
                    }
                }
                else {
                    // Single mode returns the account uuid, the current folder, the chosen folder
                    // and the message reference from the intent. The inbox label is mapped back to
                    // the real inbox name, just as getFolderName does.
                    Intent data = new Intent();

                    data.putExtra(EXTRA_ACCOUNT, mAccount.getUuid());
                    data.putExtra(EXTRA_CUR_FOLDER, mCurrentFolder);

                    String selectedFolder = mAdapter.getItem(position);
                    String newFolder = selectedFolder;

                    if (mInboxFolderName != null
                            && Localizer.getInstance().getString(
                            "special_mailbox_name_inbox",R.string.special_mailbox_name_inbox)
                            .equals(newFolder)) {
                        newFolder = mInboxFolderName;
                    }
                    data.putExtra(EXTRA_NEW_FOLDER, newFolder);
                    data.putExtra(EXTRA_MESSAGE, mFolderMessageRef);

                    setResult(RESULT_OK, data);
                    AppHelper.prepareFinish(ChooseFolder.this);

                    // finish() is deferred by 150 ms. In single mode the overridden finish goes
                    // straight to super.finish.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 150);
                }
            }
        });

        // Focus starts in the filter field, so typing filters the list right away.
        filterText.requestFocus();
    }

    /**
     * The home button finishes the activity and returns true to consume the event. In
     * multi-selection mode that also delivers the checked folders; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
