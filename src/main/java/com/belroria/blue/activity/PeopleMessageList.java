/*
 * Opens a message list filtered to one correspondent rather than a folder. createIntent packs the
 * account, the person as an encoded address list, the display name and the cluster and contact
 * ids. onCreate unpacks them before the base list starts, then builds a custom action bar with
 * avatar, title and count. reloadConversation asks the engine for a contact filter on the address,
 * and EventBus avatar events refresh the bar while the screen is started.
 */
package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.Account;
import unnamed.AddressParser;
import unnamed.AvatarChangedEvent;
import unnamed.AvatarLoader;
import unnamed.BottomBar;
import unnamed.InfraBridge;
import unnamed.Recipient;
import unnamed.Recipients;

/**
 * The mail exchanged with one person or sender group: a message list opened on the person, with
 * the person's avatar, name and message count in the bar.
 */
public class PeopleMessageList extends MessageList implements BottomBar.Listener {
    /** The person, as an address list (the first address is taken). */
    public static final String EXTRA_ADDRESS = "extra_address";
    /**
     * When empty or missing, the address is used as the title instead.
     */
    public static final String EXTRA_DISPLAY_NAME = "extra_display_name";
    public static final String EXTRA_CONTACT_ID = "extra_contact_id";
    public static final String EXTRA_CLUSTER_ID = "extra_cluster_id";
    /** The action id that writes to the person. */
    public static final int ACTION_AUTO_REPLY = 3;

    /**
     * The bar's views: avatar, title, message count.
     */
    public static class TitleViews {
        public ImageView avatarView;
        public TextView titleView;
        public TextView countView;

        public ImageView getAvatarView() {
            return avatarView;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    public Recipient recipient;
    public String address;
    public long contactId;
    public long clusterId;
    public TitleViews titleBar;
    public ViewGroup bottomBarContainer;
    public BottomBar bottomBar;
    private int messageCount;

    public static Intent createIntent(Context context, Class<? extends PeopleMessageList> target, Account account,
                                      Recipient person, long clusterId, long contactId) {
        // The person goes as a one-element address list so that onCreate can parse it with
        // AddressParser; only the first entry is read back.
        return new Intent(context, target).putExtra(EXTRA_ACCOUNT, account.getUuid())
                .putExtra(EXTRA_ADDRESS, Recipients.encode(new Recipient[]{person}))
                .putExtra(EXTRA_DISPLAY_NAME, person.getDisplayName())
                .putExtra(EXTRA_CLUSTER_ID, clusterId).putExtra(EXTRA_CONTACT_ID, contactId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before super.onCreate so that recipient, address and the ids are set before any
        // base-class code runs.
        Recipient[] people = AddressParser.parseList(intent.getStringExtra(EXTRA_ADDRESS));
        recipient = people.length > 0 ? people[0] : null;
        address = recipient != null ? recipient.getAddress() : null;
        // Both ids default to 0 when the extra is missing.
        contactId = intent.getLongExtra(EXTRA_CONTACT_ID, 0);
        clusterId = intent.getLongExtra(EXTRA_CLUSTER_ID, 0);
        super.onCreate(savedInstanceState);
        // When the base class has set no account, none of the person's bar is built.
        if (account == null) {
            return;
        }
        bottomBarContainer = (ViewGroup) findViewById(R.id.bottom_bar_container);
        titleBar = getTitleViews(true);
        String name = intent.getStringExtra(EXTRA_DISPLAY_NAME);
        // The folder id doubles as the bar title, and getClusterTitle reads it back.
        setFolderId(TextUtils.isEmpty(name) ? address : name);
        // false hides the plain title and shows the custom view that getTitleViews put in the bar.
        showDefaultTitle(false);
        // Needs the bar built just above, since the image is loaded into its avatar view.
        AvatarLoader.get(this).loadAvatar(recipient, titleBar.avatarView, false, contactId);
        refreshTitleViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so avatar events reach onEventMainThread only between
        // onStart and onStop, which unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The person's list: the mail from and to the address.
     */
    @Override
    public void reloadConversation() {
        // since 0 asks for all the mail; the force flag has no effect in loadMessages.
        loadMessages(account, recipient, 0, false);
    }

    /**
     * Asks the engine for the mail exchanged with the person since the time given (0: all); it is
     * asked anew each time, so force changes nothing.
     */
    public void loadMessages(Account account, Recipient person, long since, boolean force) {
        JSONObject filter = new JSONObject();
        try {
            filter.put("type", "contact").put("text", person.getAddress());
            if (since > 0) {
                filter.put("since", since);
            }
        } catch (JSONException e) {
            // The keys are literals and the values are strings or longs, so the checked
            // JSONException is rethrown unchecked rather than handled.
            throw new IllegalStateException(e);
        }
        // Opens the result under the list context named default, in pages of PAGE_SIZE.
        InfraBridge.openFolder(account.getUuid(), filter.toString(), "default", PAGE_SIZE);
    }

    public void onActionSelected(int action) {
        // Any other action id is ignored.
        if (action == ACTION_AUTO_REPLY) {
            startAutoReply();
        }
    }

    /**
     * Writes a new message to the person.
     */
    public void startAutoReply() {
        // A mailto URI with the person's address as recipient, sent explicitly to MessageCompose.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address), this, MessageCompose.class));
    }

    public String getClusterTitle() {
        // Falls back to the address when no folder id has been set.
        return TextUtils.isEmpty(folderId) ? address : folderId;
    }

    /**
     * The bar's views; with create, made and put in the bar the first time.
     */
    public TitleViews getTitleViews(boolean create) {
        // With create false this returns null until the bar is built; the views are inflated once
        // and then kept in titleBar.
        if (titleBar == null && create) {
            View view = getLayoutInflater().inflate(R.layout.people_title, null);
            // Inflated with no parent, so the action bar is the only holder of the view.
            actionBar.setCustomView(view);
            titleBar = new TitleViews();
            titleBar.avatarView = (ImageView) view.findViewById(R.id.title_avatar);
            titleBar.titleView = (TextView) view.findViewById(R.id.title_text);
            titleBar.countView = (TextView) view.findViewById(R.id.title_count);
        }
        return titleBar;
    }

    /**
     * The bar shows the plain title, or the person's views.
     */
    public void showDefaultTitle(boolean show) {
        actionBar.setDisplayShowTitleEnabled(show);
        actionBar.setDisplayShowCustomEnabled(!show);
    }

    public void setMessageCount(int count) {
        // Only stores the count; updateTitleViews or refreshTitleViews must run before it is
        // shown.
        messageCount = count;
    }

    public void updateTitleViews() {
        // A count of zero or less clears the text instead of showing 0.
        titleBar.countView.setText(messageCount > 0 ? String.valueOf(messageCount) : "");
    }

    public void refreshTitleViews() {
        titleBar.setTitle(getClusterTitle());
        updateTitleViews();
    }

    public void onEventMainThread(AvatarChangedEvent event) {
        // The event's content is not checked, so any avatar change reloads this person's avatar
        // and title.
        AvatarLoader.get(this).loadAvatar(recipient, titleBar.avatarView, false, contactId);
        refreshTitleViews();
    }
}
