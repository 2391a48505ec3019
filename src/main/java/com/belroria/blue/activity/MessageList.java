package com.belroria.blue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.TabHost;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.search.LocalSearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Account2;
import unnamed.InfraBridge;
import unnamed.MessageBase;
import unnamed.MessageListFragment;
import unnamed.MessagingController;

/**
 * The main mail screen: the conversations of an account's folder (its inbox unless the intent names
 * another folder or a search), with the folder drawer beside them. Notifications open it for an
 * action on their messages.
 */
public class MessageList extends BlueActivity {
    public static final int TAB_SECONDARY = 1;
    /** How many conversations the engine sends for the list at first. */
    public static final int PAGE_SIZE = 50;

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_MESSAGES = "messages";
    public static final String EXTRA_SEARCH = "search";
    public static final String EXTRA_NO_THREADING = "no_threading";
    public static final String EXTRA_ALL_ACCOUNTS = "all_accounts";
    public static final String EXTRA_SNOOZE_TIME = "snooze_time";
    public static final String ACTION_MOVE = "com.belroria.blue.MessageList.MOVE";
    public static final String ACTION_SPAM = "com.belroria.blue.MessageList.SPAM";
    public static final String ACTION_LATER_OPTIONS = "com.belroria.blue.MessageList.LATER_OPTIONS";
    public static final String ACTION_QUICK_REPLY = "com.belroria.blue.MessageList.QUICK_REPLY";
    public static final String ACTION_SNOOZE = "com.belroria.blue.MessageList.SNOOZE";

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
        public String key;
    }

    public Account2 account;
    public String folderId;
    public ActionBar actionBar;
    public TabHost tabHost;
    public DrawerLayout drawerLayout;
    public MessageListFragment messageListFragment;

    /**
     * Opens the list of one folder of the account.
     */
    public static Intent createIntent(Context context, Account2 account, String folderName) {
        return new Intent(context, MessageList.class).putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putExtra(EXTRA_FOLDER, folderName);
    }

    public static Intent createMoveIntent(Context context, Account2 account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_MOVE);
    }

    public static Intent createSpamIntent(Context context, Account2 account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_SPAM);
    }

    public static Intent createLaterOptionsIntent(Context context, Account2 account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_LATER_OPTIONS);
    }

    public static Intent createAppQuickReplyIntent(Context context, Account2 account, List<MessageReference> messages) {
        return createActionIntent(context, account, messages, ACTION_QUICK_REPLY);
    }

    private static Intent createActionIntent(Context context, Account2 account, List<MessageReference> messages,
                                             String action) {
        return new Intent(context, MessageList.class).setAction(action).putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putParcelableArrayListExtra(EXTRA_MESSAGES, new ArrayList<MessageReference>(messages));
    }

    /**
     * Opens the folder with the snoozed message when its time has come.
     */
    public static Intent createSnoozeIntent(Context context, String messageUid, String accountId, String folderId,
                                            long snoozeTime) {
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
        if (uuid == null && search != null && !search.accountIds.isEmpty()) {
            uuid = search.accountIds.get(0);
        }
        BluePreferences preferences = BluePreferences.getPreferences(this);
        account = uuid == null ? preferences.getDefaultAccount() : preferences.getAccount(uuid);
        if (account == null) {
            finish();
            return;
        }
        folderId = intent.getStringExtra(EXTRA_FOLDER);
        if (folderId == null && search != null && !search.folders.isEmpty()) {
            folderId = search.folders.get(0);
        }
        if (folderId == null) {
            folderId = account.getInboxFolderName();
        }
        setContentView(R.layout.message_list);
        actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.message_list_container);
        if (messageListFragment == null) {
            messageListFragment = MessageListFragment.newInstance(account.getUuid(), folderId);
            getSupportFragmentManager().beginTransaction().add(R.id.message_list_container, messageListFragment).commit();
        }
        refreshToolbar();
        InfraBridge.openFolder(account.getUuid(), null, "default", PAGE_SIZE);
    }

    public MessageListFragment getFragment() {
        return messageListFragment;
    }

    public MessageListFragment getMessageListFragment() {
        return messageListFragment;
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * The folder drawer was touched: a selection in the list ends.
     */
    public void onDrawerTouched() {
        if (messageListFragment != null && messageListFragment.actionMode != null) {
            messageListFragment.actionMode.finish();
        }
    }

    /**
     * Shows the account and folder in the bar.
     */
    public void refreshToolbar() {
        if (actionBar != null) {
            actionBar.setTitle(TextUtils.isEmpty(account.getDescription()) ? account.getEmail() : account.getDescription());
            actionBar.setSubtitle(folderId);
        }
    }

    /**
     * Asks the engine for the list again.
     */
    public void reloadConversation() {
        InfraBridge.openFolder(account.getUuid(), null, "default", PAGE_SIZE);
    }

    /**
     * Sends text as a reply to the message.
     */
    public void sendReply(MessageBase message, String text, boolean quick, boolean isImail) {
        MessagingController.getInstance(this).setMessageFlagInternal(account, message, text, isImail, quick);
    }
}
