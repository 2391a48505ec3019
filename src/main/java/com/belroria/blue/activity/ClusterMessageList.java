/*
 * Shows the messages of one desk cluster as a threaded list and adds cluster actions to the list
 * screen it extends. onInitialize creates a ClusterController before the parent builds the bottom
 * bar, because the bar asks that controller whether the edit avatar item may appear. Each bar item
 * carries an action id that comes back through onActionSelected. Ids 0 and 1 open a confirm dialog
 * that deletes or marks read the whole conversation. Id 4 opens a dialog that mails a mismatch
 * report from a background thread, and id 5 passes control to the controller. The title bar shows
 * the cluster avatar, title and message count, and onDestroy posts avatar and closed events before
 * dropping the controller.
 */
package com.belroria.blue.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.infra.InfraUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AddressParser;
import unnamed.Analytics;
import unnamed.AppHelper;
import unnamed.AppHolder;
import unnamed.AvatarChangedEvent;
import unnamed.AvatarLoader;
import unnamed.BottomBar;
import unnamed.ClusterClosedEvent;
import unnamed.ClusterController;
import unnamed.ConversationOptions;
import unnamed.Cluster;
import unnamed.ClusterManager;
import unnamed.Localizer;
import unnamed.Logger;
import unnamed.MessageFactory;
import unnamed.MessageFlag;
import unnamed.MessageListFragment;
import unnamed.MessagePart;
import unnamed.MessagingController;
import unnamed.MultipartBody;
import org.apache.commons.lang.StringUtils;
import unnamed.TaskException;
import unnamed.TextBody;
import unnamed.Recipient;
import unnamed.ThemeSettings;

import de.greenrobot.event.EventBus;

/**
 * Displays a list of messages for a desk cluster.
 */
public class ClusterMessageList extends PeopleMessageList implements ClusterController.Listener {

    /**
     * Created in onInitialize, or in onActivityResult if none exists yet, and set back to null in
     * onDestroy, so callers check it for null before use.
     */
    public ClusterController clusterController;

    @Override
    public boolean isThreadingEnabled() {
        // Cluster lists always group messages into threads, whatever the parent's setting.
        return true;
    }

    @Override
    public void refreshMessages() {
        // Records the refresh for this cluster, then reloads the list for the current account and
        // recipient through the parent's loader.
        Analytics.trackClusterRefresh(folderId);
        loadMessages(account, recipient, 0L, false);
    }

    @Override
    public boolean shouldShowFolderHeader() {
        return false;
    }

    @Override
    public void onActionSelected(final int action) {
        // Ids 3, 4 and 5 act at once and return. Every other id falls through to the confirm
        // dialog below, where only 0 and 1 set a title, a text and a yes action. Any other id
        // would show an empty dialog whose yes button only closes it.
        switch (action) {
            case 3:
                startAutoReply();
                return;
            // report a wrong cluster assignment
            case 4:
                showReportMismatchDialog();
                return;
            // edit the cluster avatar
            case 5:
                if (clusterController != null) {
                    clusterController.editAvatar();
                }
                return;
        }
        final Localizer localizer = Localizer.getInstance();
        String title = "";
        String text = "";
        // The count shown in the dialog text comes from the stored options for this account,
        // cluster and contact. When no options exist, the count stays 0 and the text is formatted
        // with 0.
        final ConversationOptions conversationOptions =
                InfraUtils.getConversationOptions(account.getUuid(), clusterId, contactId);
        Logger.debug("MESSAGES_COUNT UUID %s folderID %s cointact %s", account.getUuid(), clusterId,
                contactId);

        int unreadCount = 0;

        if (conversationOptions != null) {
            unreadCount = conversationOptions.getMessageCount();
        }

        switch (action) {
            case 0: {
                Analytics.trackClusterDeleteAll(folderId, unreadCount);
                title =
                        localizer.getString("cluster_delete_all_title", R.string.cluster_delete_all_title);
                text = localizer.getFormattedString("cluster_delete_all_text", R.string.cluster_delete_all_text,
                        unreadCount);
                break;
            }
            case 1: {
                Analytics.trackClusterMarkAllRead(folderId, unreadCount);
                title = localizer.getString("cluster_mark_all_read_title",
                        R.string.cluster_mark_all_read_title);
                text = localizer.getFormattedString("cluster_mark_all_read_text", R.string.cluster_mark_all_read_text,
                        unreadCount);
                break;
            }
        }

        final int idCondition = action;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(text)
                .setPositiveButton(localizer.getString("yes_action", R.string.yes_action),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (idCondition) {
                                    case 0: {
                                        // Delete all runs only when the fragment has an account.
                                        // It moves the cluster's messages for this contact through
                                        // the messaging controller, and the dialog closes either
                                        // way.
                                        if (messageListFragment.getAccount() != null) {

                                            Logger.debug("Maccount is unified %s getAccoun()",
                                                    account.isUnified());
                                            MessagingController.getInstance(AppHolder.getContext())
                                                    .moveMessageToFolder(account, clusterId,
                                                            contactId, true);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        // Sets the SEEN flag on the server for all of the
                                        // cluster's messages with this contact, then shows a short
                                        // toast to confirm.
                                        MessagingController.getInstance(AppHolder.getContext())
                                                .setFlagOnServer(account, clusterId, contactId,
                                                        MessageFlag.SEEN, true, true);
                                        AppHelper
                                                .makeToast(ClusterMessageList.this,
                                                        localizer.getString("cluster_mark_all_read",
                                                                R.string.cluster_mark_all_read),
                                                        false).show();
                                        break;
                                    }
                                }

                                // Reached after both the delete and the mark read branches, so the
                                // dialog always closes once yes is handled.
                                dialog.dismiss();
                            }
                        }).setNegativeButton(localizer.getString("no_action", R.string.no_action),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                            }
                        });

        builder.create().show();
    }

    /**
     * The controller is made before super.onInitialize builds the bottom bar, which asks it
     * whether the avatar can be edited. It is bound to the recipient's address when a recipient is
     * set, otherwise to the address field.
     */
    @Override
    public void onInitialize(MessageListFragment fragment, View fragmentView) {
        String emailAddress = address;
        if (recipient != null) {
            emailAddress = recipient.getAddress();
        }

        clusterController = new ClusterController(this, null, headerContainer, emailAddress, folderId, account, this);
        super.onInitialize(fragment, fragmentView);

        Analytics.trackClusterOpen(folderId);
    }

    @Override
    public void onDisplayModeChanged(DisplayMode mode, MessageListFragment fragment) {

        // Clears the progress indicator in every display mode before the title is rebuilt.
        setProgressShown(false);

        String title;

        // Message view shows the default title with an up button. Split view and list view show
        // the cluster title, unless the secondary tab is open, in which case they act like message
        // view. All modes then reach the parent call at the end.
        switch (mode) {
            case MESSAGE_VIEW: {
                showDefaultTitle(true);
                actionBar.setDisplayHomeAsUpEnabled(true);

                break;
            }
            case SPLIT_VIEW:
            case MESSAGE_LIST: {
                if ((tabHost != null) && (tabHost.getCurrentTab() == MessageList.TAB_SECONDARY)) {
                    showDefaultTitle(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);

                    break;
                }
                title = getClusterTitle();
                showDefaultTitle(false);

                // The avatar comes from a Recipient built from the address and folderId, loaded
                // with the contactId into the title's image view, and only when that view exists.
                ImageView imView = getTitleViews(true).avatarView;

                if (imView != null) {
                    Recipient email = new Recipient(address, folderId);

                    imView.setVisibility(View.VISIBLE);
                    AvatarLoader.get(this).loadAvatar(email, imView, false, contactId);

                }

                TextView titleView = getTitleViews(true).titleView;
                titleView.setText(title);

                TextView messageCountTextView = getTitleViews(true).countView;

                // The count is read only when an account is set and both the cluster id and the
                // contact id are above 0. Otherwise the count view keeps whatever it showed
                // before.
                if ((account != null) && (clusterId > 0) && (contactId > 0)) {
                    ConversationOptions conversationOptions =
                            InfraUtils.getConversationOptions(account.getUuid(), clusterId, contactId);

                    if (conversationOptions != null) {
                        int messageCount = conversationOptions.getMessageCount();

                        setMessageCount(messageCount);
                    }
                }

                updateTitleViews();

                // The title and count are forced to black only when the light theme index is 0 and
                // the header is not dark. Any other theme keeps the colors set elsewhere.
                if ((Blue.getLightThemeIndex() == 0) && !ThemeSettings.getInstance().darkHeader) {
                    titleView.setTextColor(Color.BLACK);
                    messageCountTextView.setTextColor(Color.BLACK);
                }

                actionBar.setDisplayHomeAsUpEnabled(true);
                break;
            }
        }

        // The parent's handling runs last, for every mode, after the cluster title has been set.
        super.onDisplayModeChanged(mode, fragment);
    }

    @Override
    public void setFolderId(String folderId) {
        // Besides storing the value, this sets the title bar text to it. getFolderColor can later
        // replace the stored value with the cluster's name.
        titleBar.setTitle(folderId);
        this.folderId = folderId;
    }

    /**
     * Builds the bar once, and only when a container exists. Each actionId comes back through
     * onActionSelected. The edit avatar item is added only when the controller exists and allows
     * it.
     */
    @Override
    public void initBottomBar(ListView listview) {
        // Builds the bar only once. Later calls do nothing while the bar exists, and without a
        // container no bar is built at all.
        if ((bottomBar == null) && (bottomBarContainer != null)) {
            final Resources resources = getResources();
            int defaultColor = Blue.getBottomBarItemsColor(this);

            ThemeSettings themeSettings = ThemeSettings.getInstance();

            // The icon color switches to the dark main color only when the dark theme and the
            // invert icons option are both on. Otherwise it keeps the default bar items color.
            if (themeSettings.darkTheme) {
                if (Blue.isDarkThemeInvertIcons()) {
                    defaultColor = resources.getColor(R.color.blue_main_color_dark);
                }
            }

            int bottomBarColor = themeSettings.backgroundColor;
            final Localizer localizer = Localizer.getInstance();

            List<BottomBar.Item> baritems = new ArrayList<>();

            BottomBar.Item deleteBarItem = new BottomBar.Item();

            deleteBarItem.backgroundColor = bottomBarColor;
            deleteBarItem.iconRes = R.drawable.ic_action_notif_delete;
            deleteBarItem.iconColor = defaultColor;
            deleteBarItem.title = localizer.getString("delete_all_action", R.string.delete_all_action);
            deleteBarItem.actionId = 0;

            baritems.add(deleteBarItem);

            BottomBar.Item markReadBarItem = new BottomBar.Item();

            markReadBarItem.backgroundColor = bottomBarColor;
            markReadBarItem.iconRes = R.drawable.ic_action_notif_mark_as_read;
            markReadBarItem.iconColor = defaultColor;
            markReadBarItem.title = localizer.getString("mark_all_as_read", R.string.mark_all_as_read);
            markReadBarItem.actionId = 1;

            baritems.add(markReadBarItem);

            BottomBar.Item reportMismatchBarItem = new BottomBar.Item();

            reportMismatchBarItem.backgroundColor = bottomBarColor;
            reportMismatchBarItem.iconRes = R.drawable.fab_report;
            reportMismatchBarItem.iconColor = defaultColor;
            reportMismatchBarItem.title = localizer.getString("report_mismatch", R.string.report_mismatch);
            reportMismatchBarItem.actionId = 4;

            baritems.add(reportMismatchBarItem);

            // The controller exists at this point only because onInitialize creates it before
            // calling the parent, which builds this bar.
            if ((clusterController != null) && (clusterController.canEditAvatar())) {
                BottomBar.Item editAvatarBarItem = new BottomBar.Item();

                editAvatarBarItem.backgroundColor = bottomBarColor;
                editAvatarBarItem.iconRes = R.drawable.fab_edit_avatar;
                editAvatarBarItem.iconColor = defaultColor;
                editAvatarBarItem.title = localizer.getString("edit_avatar_full", R.string.edit_avatar_full);
                editAvatarBarItem.actionId = 5;

                baritems.add(editAvatarBarItem);
            }

            // Items appear in the order they were added: delete all, mark all read, report
            // mismatch, then edit avatar when allowed.
            bottomBar =
                    new BottomBar(this, this, listview, bottomBarContainer, defaultColor, R.drawable.ic_wand_action,
                            baritems, true, Blue.isStickyReplyOptions());
        }
    }

    @Override
    public int getFolderColor() {
        // With no address, the result is white. With a cluster whose color is empty or the text
        // "null", it falls back to the grey default. For example, a cluster color of "#ff0000"
        // parses to opaque red. A string that Color.parseColor rejects makes the method return the
        // parent's color instead.
        int folderColor = Color.WHITE;
        String colorFolder = "#bdc0d1";

        if (address != null) {
            Cluster desk = ClusterManager.getInstance().getCluster(address);

            if (desk != null) {
                // Side effect: a lookup that finds a cluster replaces folderId with that cluster's
                // name, which later avatar loads use.
                folderId = desk.getName();

                colorFolder = desk.getColor();

                if (StringUtils.isEmpty(colorFolder) || "null".equalsIgnoreCase(colorFolder)) {

                    colorFolder = "#bdc0d1";
                }
            }

            if (!StringUtils.isEmpty(colorFolder)) {
                try {
                    folderColor = Color.parseColor(colorFolder);
                } catch (Exception e) {
                    folderColor = super.getFolderColor();
                }
            } else {
                folderColor = Color.WHITE;
            }
        }

        return folderColor;
    }

    @Override
    public boolean isClusterEnabled() {

        // Returns true only when a cluster exists for the recipient's address (or the address
        // field when no recipient is set) and that cluster is enabled for the current account.
        String emailAddress = address;
        if (recipient != null) {
            emailAddress = recipient.getAddress();
        }
        Cluster desk = ClusterManager.getInstance().getCluster(emailAddress);

        return ((desk != null) && desk.isEnabledFor(account));
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If no controller exists, one is built here from the address field. onInitialize instead
        // prefers the recipient's address.
        if (clusterController == null) {
            clusterController = new ClusterController(this, null, headerContainer, address, folderId, account, this);
        }

        if (clusterController.handleActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void onListInit(ListView list) {
    }

    @Override
    public void onDestroy() {

        // The parent is destroyed first. Then both events are posted on the default EventBus, and
        // the controller is released last.
        super.onDestroy();

        EventBus.getDefault().post(new AvatarChangedEvent());
        EventBus.getDefault().post(new ClusterClosedEvent());

        clusterController = null;
    }

    @Override
    public void onEventMainThread(AvatarChangedEvent event) {
        // Reloads the title bar avatar with the same address, folderId and contactId used
        // elsewhere, then redraws the title views.
        Recipient email = new Recipient(address, folderId);

        AvatarLoader.get(this).loadAvatar(email, titleBar.getAvatarView(), false, contactId);

        refreshTitleViews();
    }

    @Override
    public void loadAvatar(ImageView imageView) {
        // Uses the same lookup as the title bar, so the list and the title show the same cluster
        // avatar.
        Recipient email = new Recipient(address, folderId);

        AvatarLoader.get(this).loadAvatar(email, imageView, false, contactId);
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    public void showReportMismatchDialog() {

        // Lists the localized mismatch options. Picking one builds a report message and sends it,
        // and cancel only closes the dialog.
        final Localizer localizer = Localizer.getInstance();

        final String[] mismatchOptions =
                localizer.getStringArray("report_mismatch_options", R.array.report_mismatch_options);

        ArrayAdapter<String> mismatchAdapter =
                new ArrayAdapter<String>(this, R.layout.dialog_list_item_small, mismatchOptions);

        AlertDialog alert =
                new AlertDialog.Builder(this).setTitle(
                        Localizer.getInstance().getString("report_mismatch", R.string.report_mismatch))
                        .setAdapter(mismatchAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {

                                String error =
                                        localizer.getString("error_cluster_mismatch",
                                                R.string.error_cluster_mismatch);
                                String localizedSubject =
                                        localizer.getString("report_mismatch_subject",
                                                R.string.report_mismatch_subject);

                                // The metadata header joins the localized error text and the
                                // account's email with a semicolon.
                                String clusterMeta = error + ";" + account.getEmail();

                                int optionIndex = -1;
                                int textId = 0;
                                String textKey = null;

                                // Positions 0 to 2 map to option index 0 to 2 and their full text.
                                // For example, which = 1 gives the header value "1" and the text
                                // for the second option. Any other position keeps index -1 and no
                                // text.
                                switch (which) {
                                    case 0: {
                                        optionIndex = 0;

                                        textKey = "report_mismatch_opt_1_full";
                                        textId = R.string.report_mismatch_opt_1_full;

                                        break;
                                    }
                                    case 1: {
                                        optionIndex = 1;

                                        textKey = "report_mismatch_opt_2_full";
                                        textId = R.string.report_mismatch_opt_2_full;

                                        break;
                                    }
                                    case 2: {
                                        optionIndex = 2;

                                        textKey = "report_mismatch_opt_3_full";
                                        textId = R.string.report_mismatch_opt_3_full;

                                        break;
                                    }
                                }

                                try {
                                    final MessageFactory.Message message = MessageFactory.createMessage(account);
                                    message.setSentDate(new Date());

                                    message.setFrom(new Recipient(account.getEmail(),
                                            account.getName()));

                                    // The report always goes to one fixed help address, with the
                                    // subject built as "<subject> (<error>)".
                                    message.setTo(AddressParser.parseList("help@mailer.example"));
                                    message.setSubject(String.format("%s (%s)", localizedSubject, error));

                                    message.addHeader("User-Agent",
                                            localizer.getString("message_header_mua",
                                                    R.string.message_header_mua));

                                    message.addHeader("X-Desk-Case-Custom-Client_Metadata", clusterMeta);
                                    message.addHeader("X-Desk-Cluster-Mismatch-Value",
                                            Integer.toString(optionIndex));
                                    message.addHeader("X-Desk-Cluster-Mismatch-Address", address);

                                    String mismatchText = "";

                                    // textId stays 0 when no option matched, and then the body
                                    // holds only the cluster address and a newline.
                                    if (textId != 0) {
                                        mismatchText = localizer.getString(textKey, textId);
                                    }

                                    // The plain part is the cluster address, a newline, then the
                                    // option text. The HTML part is the same text passed through
                                    // Html.toHtml. Both go into multipart/alternative, plain first,
                                    // so that readers show the HTML part.
                                    String rawText = address + "\n" + mismatchText;
                                    String text = Html.toHtml(new SpannableString(rawText));

                                    TextBody body = new TextBody(text);
                                    body.setWidth(text.length());

                                    TextBody rawBody = new TextBody(rawText);
                                    rawBody.setWidth(rawText.length());

                                    MultipartBody alternative = new MultipartBody();
                                    alternative.setSubType("alternative");

                                    MessagePart htmlPart =
                                            new MessagePart(body, "text/html");

                                    MessagePart textPart =
                                            new MessagePart(rawBody, "text/plain");

                                    alternative.addPart(textPart);
                                    alternative.addPart(htmlPart);
                                    message.setBody(alternative);

                                    final MessagingController.SyncRequest callback =
                                            new MessagingController.SyncRequest();
                                    // The send runs on the shared thread pool so the click handler
                                    // does not block the UI thread. The dialog closes without
                                    // waiting for the send to finish.
                                    Blue.getThreadPool().execute(() -> {
                                        MessagingController.getInstance(getApplication())
                                                .sendNewMessage(account, message, callback, null);
                                    });

                                } catch (TaskException e) {
                                    // If the message cannot be built, the exception is passed to
                                    // the app's error reporting and nothing is sent. The dialog
                                    // still closes below.
                                    Blue.notifyException(e, null);
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(Localizer.getInstance().getString("cancel_action", R.string.cancel_action),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(true).create();

        alert.show();
    }
}
