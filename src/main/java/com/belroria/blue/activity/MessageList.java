/*
 * Shows one account's folder, or a search's first folder, as a conversation list beside a folder
 * drawer, and opens conversations in a pager in the same screen. onCreate resolves the account and
 * folder, finishing at once when no account is found, then adds or reuses the list and drawer
 * fragments and, on a fresh start, carries out a notification's action. onResume asks InfraBridge
 * to open the folder; the list fragment calls back onInitialize and onMessageLoaded, and
 * openConversation switches displayMode to MESSAGE_VIEW, which back reverses. account, folderId
 * and displayMode are shared by all of these.
 */
package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.swipe_mail_view.ConversationPagerAdapter;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.InfraFilter;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.webview.AddAccountComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Account;
import unnamed.ConversationItem;
import unnamed.ConversationViews;
import unnamed.DrawerList;
import unnamed.DrawerPanel;
import unnamed.FolderDrawerFragment;
import unnamed.InfraBridge;
import unnamed.Message;
import unnamed.MessageListFragment;
import unnamed.MessagingController;
import unnamed.RefreshRunnable;

/**
 * The main mail screen: the conversations of an account's folder (its inbox unless the intent names
 * another folder or a search), with the folder drawer beside them. Notifications open it for an
 * action on their messages.
 */
public class MessageList extends BlueActivity
        implements DrawerPanel.Host, DrawerList.Listener, FolderDrawerFragment.DrawerCallbacks {
    public static final int TAB_SECONDARY = 1;
    /** How many conversations the engine sends for the list at first. */
    public static final int PAGE_SIZE = 50;

    /**
     * Keys read back in onCreate, handleAction, onActivityResult and isThreadingEnabled.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_MESSAGES = "messages";
    public static final String EXTRA_SEARCH = "search";
    public static final String EXTRA_NO_THREADING = "no_threading";
    public static final String EXTRA_ALL_ACCOUNTS = "all_accounts";
    public static final String EXTRA_SNOOZE_TIME = "snooze_time";
    /**
     * The intent action picks the branch in handleAction; any other action does nothing there.
     */
    public static final String ACTION_MOVE = "com.belroria.blue.MessageList.MOVE";
    public static final String ACTION_SPAM = "com.belroria.blue.MessageList.SPAM";
    public static final String ACTION_LATER_OPTIONS = "com.belroria.blue.MessageList.LATER_OPTIONS";
    public static final String ACTION_QUICK_REPLY = "com.belroria.blue.MessageList.QUICK_REPLY";
    public static final String ACTION_SNOOZE = "com.belroria.blue.MessageList.SNOOZE";
    /** Request of the folder picker that chooses the account's subscribed folders. */
    public static final int REQUEST_SUBSCRIPTIONS = 1;
    /**
     * Its result carries the chosen folder; the messages to move are read again from the intent
     * that opened the screen.
     */
    public static final int REQUEST_MOVE = 2;

    /**
     * The dates and addresses of the message a reply is written to, handed on with it.
     */
    public static class ThreadInfo implements Serializable {
        public long dateReceived;
        public long dateRead;
        public long dateFlagged;
        public long dateUpdated;
        public String folderName;
        public String from;
        public String to;
        public String cc;
    }

    /**
     * A list row handed to the screen once its message key is known.
     */
    public static class MessageInfo {
        /**
         * Null until the key is found; onMessageLoaded opens nothing for a null key.
         */
        public String key;
    }

    /**
     * What the screen shows: the list, the open message, or both side by side.
     */
    public enum DisplayMode {
        /**
         * SPLIT_VIEW shows both containers, as onDisplayModeChanged hides the list only for
         * MESSAGE_VIEW and the message only for MESSAGE_LIST.
         */
        MESSAGE_LIST, MESSAGE_VIEW, SPLIT_VIEW
    }

    /**
     * Null only when onCreate finished early for want of an account; onPostCreate checks for that.
     */
    public Account account;
    /**
     * Whatever the intent, the search or the inbox gave; it is both the filter text sent to the
     * engine and the fallback title and header text.
     */
    public String folderId;
    public ActionBar actionBar;
    public TabHost tabHost;
    public DrawerLayout drawerLayout;
    public ViewGroup headerContainer;
    public MessageListFragment messageListFragment;
    public FolderDrawerFragment drawerFragment;
    public ConversationPagerAdapter conversationPager;
    /**
     * One task held for the drawer's closing; a second runAfterClose while the drawer is open
     * replaces the first.
     */
    private Runnable afterDrawerClose;
    public DisplayMode displayMode = DisplayMode.MESSAGE_LIST;

    /**
     * Opens the list of one folder of the account.
     */
    public static Intent createIntent(Context context, Account account, String folderName) {
        return new Intent(context, MessageList.class).putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putExtra(EXTRA_FOLDER, folderName);
    }

    /**
     * The four action builders differ only in the action; the account uuid and the references
     * travel the same way.
     */
    public static Intent createMoveIntent(Context context, Account account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_MOVE);
    }

    public static Intent createSpamIntent(Context context, Account account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_SPAM);
    }

    public static Intent createLaterOptionsIntent(Context context, Account account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_LATER_OPTIONS);
    }

    public static Intent createAppQuickReplyIntent(Context context, Account account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_QUICK_REPLY);
    }

    private static Intent createActionIntent(Context context, Account account, List<MessageReference> messages,
                                             String action) {
        // The references are copied into an ArrayList, the type putParcelableArrayListExtra takes.
        return new Intent(context, MessageList.class).setAction(action).putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putParcelableArrayListExtra(EXTRA_MESSAGES, new ArrayList<MessageReference>(messages));
    }

    /**
     * Opens the folder with the snoozed message when its time has come.
     */
    public static Intent createSnoozeIntent(Context context, String messageUid, String accountId, String folderId,
                                            long snoozeTime) {
        // accountId goes in as the account uuid, and the single reference is built from folderId
        // and messageUid, so handleAction's snooze branch opens that message.
        return new Intent(context, MessageList.class).setAction(ACTION_SNOOZE).putExtra(EXTRA_ACCOUNT, accountId)
                .putExtra(EXTRA_FOLDER, folderId).putExtra(EXTRA_SNOOZE_TIME, snoozeTime)
                .putParcelableArrayListExtra(EXTRA_MESSAGES,
                        new ArrayList<MessageReference>(Collections.singletonList(new MessageReference(folderId, messageUid))));
    }

    /**
     * Opens target on the search's messages.
     */
    public static Intent createSearchIntent(Activity activity, LocalSearch search, boolean noThreading, boolean newTask,
                                            boolean clearTop, boolean allAccounts, Class<? extends MessageList> target) {
        // target lets a subclass of MessageList open itself on the search; the two flags are added
        // only when asked for.
        Intent intent = new Intent(activity, target).putExtra(EXTRA_SEARCH, search)
                .putExtra(EXTRA_NO_THREADING, noThreading).putExtra(EXTRA_ALL_ACCOUNTS, allAccounts);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LocalSearch search = (LocalSearch) intent.getSerializableExtra(EXTRA_SEARCH);
        String uuid = intent.getStringExtra(EXTRA_ACCOUNT);
        // An intent without an account falls back to the search's first account, then to the
        // default account.
        if (uuid == null && search != null && !search.accountIds.isEmpty()) {
            uuid = search.accountIds.get(0);
        }
        BluePreferences preferences = BluePreferences.getPreferences(this);
        account = uuid == null ? preferences.getDefaultAccount() : preferences.getAccount(uuid);
        // Finishing before setContentView leaves the views, fragments and pager unset;
        // onPostCreate and onDestroy check for that.
        if (account == null) {
            finish();
            return;
        }
        folderId = intent.getStringExtra(EXTRA_FOLDER);
        // Folder fallback in the same order: the extra, the search's first folder, the account's
        // inbox.
        if (folderId == null && search != null && !search.folders.isEmpty()) {
            folderId = search.folders.get(0);
        }
        if (folderId == null) {
            folderId = account.getInboxFolderName();
        }
        setContentView(R.layout.message_list);
        actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        headerContainer = (ViewGroup) findViewById(R.id.header_container);
        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.message_list_container);
        // After recreation the fragment manager returns the old fragment, so handleAction runs
        // only on a fresh start and a notification's action is not repeated on rotation.
        if (messageListFragment == null) {
            messageListFragment = MessageListFragment.newInstance(account.getUuid());
            getSupportFragmentManager().beginTransaction().add(R.id.message_list_container, messageListFragment).commit();
            handleAction(intent);
        }
        conversationPager = new ConversationPagerAdapter(this, (ViewGroup) findViewById(R.id.message_view_container));
        // The pager's listener goes into a static list; onDestroy takes it out again, without
        // which the finished screen stays referenced.
        ConversationViews.listeners.add(conversationPager.viewListener);
        drawerFragment = (FolderDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        if (drawerFragment == null) {
            drawerFragment = new FolderDrawerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.drawer_container, drawerFragment).commit();
        }
        // Done on every create, also when the drawer fragment was reused.
        drawerFragment.selectAccount(account);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            /** The folders shown are those the engine listed last, also while the drawer was closed. */
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerFragment.resetFolders();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The task is cleared before it runs, so it runs once, even if it calls
                // runAfterClose again.
                Runnable task = afterDrawerClose;
                afterDrawerClose = null;
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    /**
     * Carries out what a notification opened the screen for, on its messages: spam moves them to the
     * account's spam folder, move to the folder the user picks, later puts them aside, snooze and quick reply open the first message.
     */
    private void handleAction(Intent intent) {
        List<MessageReference> messages = intent.getParcelableArrayListExtra(EXTRA_MESSAGES);
        // Without references there is nothing to act on, whatever the action.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (ACTION_SPAM.equals(intent.getAction())) {
            moveMessages(messages, account.getSpamFolderName());
        } else if (ACTION_MOVE.equals(intent.getAction())) {
            // Only the first message's folder and reference go to the picker; onActivityResult
            // later moves all of them.
            startActivityForResult(new Intent(this, ChooseFolder.class).putExtra(ChooseFolder.EXTRA_ACCOUNT, account.getUuid())
                    .putExtra(ChooseFolder.EXTRA_CUR_FOLDER, messages.get(0).folderName)
                    .putExtra(ChooseFolder.EXTRA_MESSAGE, messages.get(0)), REQUEST_MOVE);
        } else if (ACTION_LATER_OPTIONS.equals(intent.getAction())) {
            List<Message> found = new ArrayList<Message>();
            // References whose message cannot be found are left out before the controller is
            // called with the current time.
            for (MessageReference message : messages) {
                Message item = message.getMessage(this);
                if (item != null) {
                    found.add(item);
                }
            }
            MessagingController.getInstance(this).onMessagesDeleted(found, System.currentTimeMillis());
        } else if (ACTION_SNOOZE.equals(intent.getAction()) || ACTION_QUICK_REPLY.equals(intent.getAction())) {
            // Only the first message is opened, through the list fragment.
            messageListFragment.openMessage(messages.get(0));
        }
    }

    /**
     * A folder chosen in the drawer: its messages open in place of this list.
     */
    @Override
    public void showMessageList(LocalSearch search, boolean singleAccount, boolean allAccounts, boolean clearBackstack) {
        // The new list opens first and the drawer closes behind it; with clearBackstack the intent
        // also clears the top of the task.
        startActivity(createSearchIntent(this, search, false, false, clearBackstack, allAccounts, MessageList.class));
        close();
    }

    @Override
    public void close() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void runAfterClose(Runnable task) {
        // With the drawer open the task waits for onDrawerClosed; otherwise it runs at once, on
        // the caller's thread.
        if (isDrawerOpen()) {
            afterDrawerClose = task;
        } else {
            task.run();
        }
    }

    /**
     * The drawer header's updates icon: what is new in the app.
     */
    @Override
    public void onUpdateCenterClick() {
        UpgradeActivity.startWhatsNew(this);
    }

    @Override
    public void showAccountSetup(Account account) {
        AddAccountComponent.start(this);
    }

    @Override
    public Account getSelectedAccount() {
        return account;
    }

    /**
     * Folder management: the account's folders, the subscribed ones checked, to choose which to keep.
     */
    @Override
    public void onAccountChosen(Account account) {
        startActivityForResult(new Intent(this, ChooseFolder.class).putExtra(ChooseFolder.EXTRA_ACCOUNT, account.getUuid())
                .putExtra(ChooseFolder.EXTRA_FOLDER_MULTI_SELECTION, true), REQUEST_SUBSCRIPTIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and the data intent is read only then.
        if (requestCode == REQUEST_SUBSCRIPTIONS && resultCode == RESULT_OK) {
            // The picker's result lists the chosen folders, which go to the engine as they are.
            InfraBridge.changeFolderSubscriptions(data.getStringArrayExtra(ChooseFolder.EXTRA_FOLDER_MULTI_SELECTION_RESULT));
        } else if (requestCode == REQUEST_MOVE && resultCode == RESULT_OK) {
            // REQUEST_MOVE is started only from handleAction, so the screen's own intent still
            // holds the messages to move.
            List<MessageReference> messages = getIntent().getParcelableArrayListExtra(EXTRA_MESSAGES);
            moveMessages(messages, data.getStringExtra(ChooseFolder.EXTRA_NEW_FOLDER));
        }
    }

    private void moveMessages(List<MessageReference> messages, String folderName) {
        // The target tag is worked out once; each message is moved alone, from its own folder's
        // tag. Example: one message in the inbox and one in an archive folder give two engine
        // calls to the same target.
        String target = InfraUtils.getFolderTag(account, folderName);
        for (MessageReference message : messages) {
            InfraBridge.moveMessages(new String[]{InfraUtils.clusterKeyOf(message.uid)}, InfraUtils.getFolderTag(account, message.folderName), target);
        }
    }

    @Override
    public void onManageAccounts() {
        startActivity(new Intent(this, Accounts.class));
    }

    /**
     * The accounts are ordered where they are managed.
     */
    @Override
    public void onReorderAccounts() {
        onManageAccounts();
    }

    @Override
    protected void onDestroy() {
        // The pager is null when onCreate finished early.
        if (conversationPager != null) {
            ConversationViews.listeners.remove(conversationPager.viewListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applies the starting display mode once the layout exists; skipped when onCreate finished
        // for want of an account.
        if (account != null) {
            setDisplayMode(displayMode);
        }
    }

    /**
     * The engine is asked for the list each time the screen shows, as other screens may have shown
     * other lists meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadConversation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_list_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refreshMessages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from a single open message returns to the list instead of leaving; from the list or
        // split view the screen closes.
        if (displayMode == DisplayMode.MESSAGE_VIEW) {
            setDisplayMode(DisplayMode.MESSAGE_LIST);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Short-circuits, so a subclass returning false from isSearchable never starts the search.
        return isSearchable() && super.onSearchRequested();
    }

    public void setDisplayMode(DisplayMode mode) {
        // The field is set first, since onBackPressed reads it later.
        displayMode = mode;
        onDisplayModeChanged(mode, messageListFragment);
    }

    /**
     * Shows the list, the open message or both; the list's title in list mode.
     */
    public void onDisplayModeChanged(DisplayMode mode, MessageListFragment fragment) {
        findViewById(R.id.message_list_container).setVisibility(mode == DisplayMode.MESSAGE_VIEW ? View.GONE : View.VISIBLE);
        findViewById(R.id.message_view_container).setVisibility(mode == DisplayMode.MESSAGE_LIST ? View.GONE : View.VISIBLE);
        if (mode == DisplayMode.MESSAGE_LIST) {
            // Only list mode retitles the bar; viewing a message leaves the title as it was.
            refreshToolbar();
        }
    }

    /**
     * The list's views are made: the header shows for an enabled cluster, and the list and bottom
     * bar are set up.
     */
    public void onInitialize(MessageListFragment fragment, View fragmentView) {
        // Header visibility, list header and bottom bar all come from hooks a subclass may
        // override.
        headerContainer.setVisibility(isClusterEnabled() ? View.VISIBLE : View.GONE);
        onListInit(fragment.listView);
        initBottomBar(fragment.listView);
    }

    /**
     * Puts the folder's name over the list, in the folder's colour.
     */
    public void onListInit(ListView list) {
        if (shouldShowFolderHeader()) {
            // Inflated with the list as parent but not attached, then added as a non-selectable
            // header, so list positions start one later.
            TextView header = (TextView) getLayoutInflater().inflate(R.layout.message_list_folder_header, list, false);
            header.setText(folderId);
            header.setBackgroundColor(getFolderColor());
            list.addHeaderView(header, null, false);
        }
    }

    /**
     * A folder's list has no bottom bar.
     */
    public void initBottomBar(ListView list) {
    }

    /**
     * The hooks below let a subclass change colour, header, cluster header and search; this class
     * gives the account's colour, a header, no cluster header and search.
     */
    public int getFolderColor() {
        return account.getColor();
    }

    public boolean shouldShowFolderHeader() {
        return true;
    }

    public boolean isClusterEnabled() {
        return false;
    }

    public boolean isSearchable() {
        return true;
    }

    /**
     * Whether cluster rows open to show their conversations; not for a list opened without threads.
     */
    public boolean isThreadingEnabled() {
        // Threads are on unless the intent set EXTRA_NO_THREADING.
        return !getIntent().getBooleanExtra(EXTRA_NO_THREADING, false);
    }

    public void setFolderId(String folderId) {
        // Changes only the field; the engine is asked for the new folder on the next
        // reloadConversation.
        this.folderId = folderId;
    }

    public void setProgressShown(boolean shown) {
        findViewById(R.id.list_progress).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * The user asked for new mail: the engine syncs the list's folder, and the list is shown again.
     */
    public void refreshMessages() {
        // The progress bar shows before the refresh is queued and hides in its callback; the
        // list's first visible position is passed along.
        setProgressShown(true);
        Blue.getThreadPool().execute(new RefreshRunnable(new MessageListFragment.RefreshTask(messageListFragment), true,
                messageListFragment.listView.getFirstVisiblePosition(), true, new Account.RefreshCallback() {
            @Override
            public void onRefreshed() {
                setProgressShown(false);
            }
        }));
    }

    /**
     * Opens the conversation: the engine is asked for it off the main thread, and the screen shows
     * its page, which shows its messages once the engine sent them.
     */
    public void openConversation(Account account, ConversationItem item, final String key, long threadId, long messageId,
                                 String listContext, Bundle args) {
        // The engine call and the screen change are queued separately, so the page opens without
        // waiting for the engine.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                InfraBridge.openConversation(key);
            }
        });
        // runOnUiThread runs this at once when already on the main thread, otherwise posts it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment keeps this folder and key as the open message.
                messageListFragment.reference = new MessageReference(folderId, key);
                // The pager is keyed by the cluster key derived from the message key.
                conversationPager.open(InfraUtils.clusterKeyOf(key));
                setDisplayMode(DisplayMode.MESSAGE_VIEW);
            }
        });
    }

    /**
     * A message chosen from the list, its key found: a selected one opens.
     */
    public void onMessageLoaded(MessageInfo info, boolean selected, boolean forceRefresh) {
        if (selected && info.key != null) {
            openConversation(account, null, info.key, 0, 0, messageListFragment.listContext, null);
        }
    }

    public MessageListFragment getFragment() {
        return messageListFragment;
    }

    public MessageListFragment getMessageListFragment() {
        return messageListFragment;
    }

    public boolean isDrawerOpen() {
        // False before onCreate set the layout, or when it finished early.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * The folder drawer was touched: a selection in the list ends.
     */
    public void onDrawerTouched() {
        // Nothing to end when the fragment or its action mode is absent.
        if (messageListFragment != null && messageListFragment.actionMode != null) {
            messageListFragment.actionMode.finish();
        }
    }

    /**
     * Shows the account and folder in the bar: the folder's name, or what the screen was given while its
     * account's folders are not known.
     */
    public void refreshToolbar() {
        if (actionBar != null) {
            // An account with an empty or missing description is titled by its e-mail address.
            actionBar.setTitle(TextUtils.isEmpty(account.getDescription()) ? account.getEmail() : account.getDescription());
            String folderName = InfraUtils.getFolder(account, folderId).getName();
            actionBar.setSubtitle(folderName != null ? folderName : folderId);
        }
    }

    /**
     * Asks the engine for the list again: the folder's, by its filter.
     */
    public void reloadConversation() {
        // A filter of type "folder" with folderId as its text is sent as JSON, asking for
        // PAGE_SIZE conversations.
        InfraFilter folder = new InfraFilter();
        folder.type = "folder";
        folder.text = folderId;
        InfraBridge.openFolder(account.getUuid(), InfraBridge.serializer.toJson(folder), "default", PAGE_SIZE);
    }

    /**
     * Sends text as a reply to the message (to all its people with replyAll); without send it is
     * kept as a draft.
     */
    public void sendReply(Message message, String text, boolean send, boolean replyAll) {
        MessagingController.getInstance(this).setMessageFlagInternal(account, message, text, replyAll, send);
    }
}
