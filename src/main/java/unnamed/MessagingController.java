/*
 * Turns the app's mail actions into engine bridge calls, and keeps each account's new-mail and
 * send-failure notifications. One instance per application context queues work on a single
 * background thread. A task queued later starts only after an earlier one has returned, while some
 * actions call the bridge directly on the caller's thread. MessageCache objects, keyed by account
 * UUID, record the messages the new-mail notification covers, so actions and removals can shrink
 * or clear it. Listeners sit in a copy-on-write list, so they can be added or removed during
 * iteration.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.base.model.PredefinedTag;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LaterBoardDTOs;
import com.belroria.blue.service.NotificationActionReceiver;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carries out mail actions through the engine bridge and the account's store, and tells the user and
 * the listeners of what the engine reports.
 */
public class MessagingController {
    /**
     * Notification ids; each account posts under its UUID as the tag, so accounts sharing an id do
     * not replace each other's notifications.
     */
    public static final int NEW_MAIL_NOTIFICATION = 1;
    public static final int SEND_FAILED_NOTIFICATION = 2;
    /** How long "later" puts a message aside before reminding of it. */
    public static final long LATER_DELAY_MS = 3 * 60 * 60 * 1000L;

    /**
     * Replaced whenever getInstance sees a different application context; guarded by the class
     * lock that getInstance holds.
     */
    private static MessagingController instance;

    public final Context context;
    /**
     * Declared as a List but always a CopyOnWriteArrayList; addListener relies on this for its
     * cast to addIfAbsent.
     */
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by account UUID. An entry exists only after notifyAccountNewMail has posted for the
     * account, and it goes when that notification is cleared.
     */
    private final Map<String, MessageCache> messageCaches = new ConcurrentHashMap<>();
    /**
     * A single worker, so queued tasks run strictly one after another in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MessagingController(Context context) {
        this.context = context;
    }

    /**
     * The controller of the running application (a new one when the application is another, as in tests).
     */
    public static synchronized MessagingController getInstance(Context context) {
        // Compares by identity with the application context, so calls from any context of the same
        // application reuse the instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MessagingController(context.getApplicationContext());
        }
        return instance;
    }

    public List<ActionListener> getListeners() {
        return listeners;
    }

    /**
     * Adding a listener that is already present has no effect.
     */
    public void addListener(ActionListener listener) {
        ((CopyOnWriteArrayList<ActionListener>) listeners).addIfAbsent(listener);
    }

    /**
     * Adds the listener after the actions already handed to the controller have run.
     */
    public void addListenerAsync(final ActionListener listener) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                addListener(listener);
            }
        });
    }

    public void removeListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the work on the controller's own thread, one piece after another, in the order given.
     */
    public void executeTask(Runnable task) {
        executor.execute(task);
    }

    /**
     * Tells the listener the account and its folders are current; with remote, first asks the engine
     * to sync the folder list.
     */
    public void refreshAccount(Account account, boolean remote, ActionListener listener) {
        // onFolders reaches the listener before onAccount, and both are called on the caller's
        // thread.
        refreshFolders(account, remote, listener);
        if (listener != null) {
            listener.onAccount(account);
        }
    }

    /**
     * Lists the account's folders to the listener, on the controller's thread; with refresh, the
     * engine is asked to sync them too.
     */
    public void listFolders(final Account account, final boolean refresh, final MessagingListener listener) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                // On success the listener hears started, then the folder list, then finished. If
                // the store throws a TaskException, it hears started then failed, and no engine
                // sync is requested.
                listener.listFoldersStarted(account);
                try {
                    List<? extends Folder> folders = account.getLocalStore().getFolders(refresh);
                    listener.listFolders(account, folders.toArray(new Folder[0]));
                    if (refresh) {
                        // The sync is requested only after the stored folders were handed over, so
                        // the listener sees the local list first.
                        InfraBridge.syncFolderList(account.getUuid());
                    }
                    listener.listFoldersFinished(account);
                } catch (TaskException e) {
                    listener.listFoldersFailed(account, e.getMessage());
                }
            }
        });
    }

    /**
     * Checks the account's mail: the engine syncs its folder list and refreshes its inbox; the
     * account keeps when.
     */
    public void resetAccount(Context context, Account account) {
        // The fetch time is stamped and saved before the engine is asked to sync, so it records
        // when the check was asked for.
        account.setLastFetchTime(System.currentTimeMillis());
        account.save(BluePreferences.getPreferences(context));
        InfraBridge.syncFolderList(account.getUuid());
        // An account with no special inbox folder still has its folder list synced, but gets no
        // inbox refresh.
        LocalFolderStore.LocalFolder inbox = account.getLocalStore().getSpecialFolder("inbox");
        if (inbox != null) {
            InfraBridge.pullToRefresh(inbox.getKey());
        }
    }

    /**
     * Creates a folder of the given path; the listener hears whether the engine did.
     */
    public void fetchMessageBackground(final Account account, final String folderName, final ActionListener listener) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                // The bridge call returns its response here, so later queued tasks wait behind it.
                ApiResponse result = InfraBridge.createFolder(account.getUuid(), folderName);
                // Only status 200 counts as success; any other status, including other 2xx codes,
                // reports failure with the response's error.
                listener.onFolderCreated(result.status == HttpURLConnection.HTTP_OK, folderName, result.error);
            }
        });
    }

    /**
     * Renames a folder; the listener hears whether the engine did.
     */
    public void loadRemoteContent(final Account account, final String folderName, final String newName,
                                  final ActionListener listener) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                ApiResponse result = InfraBridge.renameFolder(account, folderName, newName);
                // The same rule as for folder creation: success only for status 200, reported with
                // both the old and the new name.
                listener.onFolderRenamed(result.status == HttpURLConnection.HTTP_OK, folderName, newName, result.error);
            }
        });
    }

    /**
     * Deletes a folder; the listener hears whether the engine did.
     */
    public void fetchFolderAsync(final Account account, final String folderName, final ActionListener listener) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                ApiResponse result = InfraBridge.deleteFolder(account, folderName);
                // The folder name comes back with the result, so a listener can tell which
                // deletion finished.
                listener.onFolderDeleted(result.status == HttpURLConnection.HTTP_OK, folderName, result.error);
            }
        });
    }

    /**
     * Sends the text as a reply to the sender of the message (a quick reply from its notification).
     */
    public void setMessageFlag(Account account, Message message, String replyText) {
        // Always sends, and always replies to the sender only.
        reply(account, message, replyText, MessageCompose.ComposeAction.REPLY, true);
    }

    /**
     * Sends the text as a reply to the message, to all its people or to its sender; without send,
     * the reply is kept as a draft.
     */
    public void setMessageFlagInternal(Account account, Message message, String text, boolean replyAll, boolean send) {
        reply(account, message, text, replyAll ? MessageCompose.ComposeAction.REPLY_ALL
                : MessageCompose.ComposeAction.REPLY, send);
    }

    private void reply(final Account account, final Message message, final String text,
                       final MessageCompose.ComposeAction action, final boolean send) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                // The message must be a MessageBase; its uid is the message key from which the
                // conversation key is derived.
                String key = ((MessageBase) message).getUid();
                // Starts a draft of the given reply kind on the conversation that holds the
                // message.
                InfraMessage draft = InfraBridge.beginComposition(account.getUuid(), InfraUtils.clusterKeyOf(key), action, false, false);
                if (draft == null) {
                    // When the engine cannot start a draft, the user is told of a permanent send
                    // failure, and the reply text is passed as the notification's message.
                    handleSendFailure(account, text, true);
                    return;
                }
                // The typed text is plain and is converted to HTML before it becomes the draft's
                // content.
                InfraBridge.setDraftContent(draft.id, InfraBridge.plainTextToHtml(text));
                if (send) {
                    InfraBridge.composeSendDraft(draft.id);
                } else {
                    InfraBridge.composeSaveDraft(draft.id);
                }
            }
        });
    }

    /**
     * Posts the text to the message's conversation as a comment, with the people it is for (a note
     * when there are none).
     */
    public void sendJsonPayload(final Account account, final Message message, final JSONArray payloads, final String text) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The payload names the account, the message's conversation, the text and the
                    // recipients array as given; the bridge receives it as one JSON string.
                    JSONObject data = new JSONObject()
                            .put("accountId", account.getUuid())
                            .put("conversationId", InfraUtils.clusterKeyOf(((MessageBase) message).getUid()))
                            .put("text", text)
                            .put("recipients", payloads);
                    InfraBridge.sendRtmMessage(data.toString());
                } catch (JSONException e) {
                    // A JSONException is only logged; nothing is sent, and neither a listener nor
                    // the user hears of it.
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Sets or clears the flag of one message's conversation.
     */
    public void markAnswered(Account account, String folderName, String uid, MessageFlag flag, boolean set) {
        // Acts on the conversation that holds the message, not on the message alone; the bridge is
        // called on the caller's thread.
        InfraBridge.setFlags(new String[]{InfraUtils.clusterKeyOf(uid)}, flag, set, true);
    }

    /**
     * Moves the messages' conversations to the trash, from each one's folder.
     */
    public void markAsRead(List<Message> messages, ActionListener listener) {
        // Messages are grouped by folder key, so each folder's conversations go to the engine in
        // one trash call.
        for (Map.Entry<String, List<String>> folder : keysByFolder(messages).entrySet()) {
            InfraBridge.trashMessages(folder.getValue().toArray(new String[0]), folder.getKey());
        }
    }

    /**
     * Moves the conversations of the messages of the given keys to the trash, from the given folder.
     */
    public void deleteMessageIds(String[] uids, String folderKey) {
        // Several uids of one conversation collapse to a single key, so the engine gets each
        // conversation once.
        List<String> keys = new ArrayList<>();
        for (String uid : uids) {
            addConversationKey(keys, uid);
        }
        InfraBridge.trashMessages(keys.toArray(new String[0]), folderKey);
    }

    /**
     * Archives the messages' conversations from the account's folder of the given name.
     */
    public void refreshMessages(Account account, String folderName, List<Message> messages, String accountUuid,
                                ActionListener listener) {
        List<String> keys = new ArrayList<>();
        for (Message message : messages) {
            addConversationKey(keys, ((MessageBase) message).getUid());
        }
        // The folder is looked up by name in the local store; the engine takes its key, not its
        // name.
        String folderKey = account.getLocalStore().findFolderByName(folderName).getKey();
        // Archiving is requested on the caller's thread rather than queued.
        InfraBridge.archiveConversations(keys.toArray(new String[0]), folderKey);
    }

    /**
     * Marks the messages done on the later board.
     */
    public void dispatchFlagUpdates(List<Message> messages) {
        for (Message message : messages) {
            // One tag request per message, each naming the message key and the done tag's id as a
            // string.
            LaterBoardDTOs.SetTaskTagDTO tag = new LaterBoardDTOs.SetTaskTagDTO();
            tag.messageId = ((MessageBase) message).getUid();
            tag.tagId = String.valueOf(PredefinedTag.DONE.getId());
            InfraBridge.setTaskTag(tag);
        }
    }

    /**
     * Puts the messages aside: each is told of again {@link #LATER_DELAY_MS} after now.
     */
    public void onMessagesDeleted(List<Message> messages, long now) {
        for (Message message : messages) {
            MessageBase item = (MessageBase) message;
            // The account comes from the message's folder when it has one, otherwise from the
            // message key.
            Account account = item.folder != null ? item.folder.account : InfraUtils.getAccount(item.getUid());
            // A message without a sender schedules a reminder with a null address.
            Recipient from = item.getFrom().length > 0 ? item.getFrom()[0] : null;
            // For example, now = 1,000,000 ms gives a reminder at 1,000,000 + 10,800,000 =
            // 11,800,000 ms, three hours later.
            ScheduleSendAlarmReceiver.scheduleReminder(now + LATER_DELAY_MS, ReminderHelper.getInstance().getSettings(account),
                    item.getSubject(), from == null ? null : from.getAddress(), item.getUid(), account.getUuid(), context);
        }
    }

    /**
     * Groups conversation keys by each message's folder key, in the order the folders first
     * appear. Messages whose folder is not a LocalFolder all share the null key, which a
     * LinkedHashMap accepts.
     */
    private static Map<String, List<String>> keysByFolder(List<Message> messages) {
        Map<String, List<String>> keys = new LinkedHashMap<>();
        for (Message message : messages) {
            MessageBase item = (MessageBase) message;
            String folderKey = item.folder instanceof LocalFolderStore.LocalFolder
                    ? ((LocalFolderStore.LocalFolder) item.folder).getKey() : null;
            if (!keys.containsKey(folderKey)) {
                keys.put(folderKey, new ArrayList<String>());
            }
            addConversationKey(keys.get(folderKey), item.getUid());
        }
        return keys;
    }

    /**
     * The list's actions name conversations, as the list and the engine hold them: the message's
     * conversation is added once.
     */
    private static void addConversationKey(List<String> keys, String messageKey) {
        String key = InfraUtils.clusterKeyOf(messageKey);
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    /**
     * Deletes all the conversations of a cluster of the account.
     */
    public void moveMessageToFolder(Account account, long clusterId, long contactId, boolean all) {
        // The cluster is named by its numeric id and the account's UUID; the bridge is called on
        // the caller's thread.
        InfraBridge.clusterDeleteAll(clusterId, account.getUuid());
    }

    /**
     * Marks all the conversations of a cluster of the account read, or unread.
     */
    public void setFlagOnServer(Account account, long clusterId, long contactId, MessageFlag flag, boolean set,
                                boolean updateCache) {
        // Only SEEN is handled; any other flag returns without calling the bridge.
        if (flag != MessageFlag.SEEN) {
            return;
        }
        // The cluster key is the account UUID, a dot and the id, for example u.42 for cluster 42,
        // the same form ItemBinder builds for the arrow.
        String clusterKey = account.getUuid() + "." + clusterId;
        if (set) {
            // The list context passed is "default", the same value as the fragment's listContext.
            InfraBridge.clusterSetItemsRead(account.getUuid(), clusterId, clusterKey, "default");
        } else {
            InfraBridge.clusterSetItemsUnread(account.getUuid(), clusterId, clusterKey, "default");
        }
    }

    /**
     * The messages the account's new-mail notification tells of.
     */
    public MessageCache getMessageCache(Account account, int notificationId) {
        // Null when no new-mail notification has been posted for the account since it was last
        // cleared.
        return messageCaches.get(account.getUuid());
    }

    /**
     * The screens a notification of the account's folder opens, the folder's list first; the caller
     * adds its own screen on top. The stack always starts a task of its own, whether or not the caller
     * asks to clear the top or to thread.
     */
    public TaskStackBuilder createNotificationIntent(Context context, Account account, String folderName,
                                                     boolean clearTop, boolean threaded) {
        return TaskStackBuilder.create(context).addNextIntent(MessageList.createIntent(context, account, folderName));
    }

    /**
     * The service's action, and the button's text, of each action the user can give the new-mail notification.
     */
    private static final Object[][] NEW_MAIL_ACTIONS = {
            {Blue.SwipeMenuAction.QUICK_REPLY, "QUICK_REPLY_ACTION", "quick_reply_action", R.string.quick_reply_action},
            {Blue.SwipeMenuAction.READ, "READ_ALL_ACTION", "mark_read_action", R.string.mark_read_action},
            {Blue.SwipeMenuAction.STAR, "STAR_ALL_ACTION", "star_action", R.string.star_action},
            {Blue.SwipeMenuAction.DELETE, "DELETE_ALL_ACTION", "delete_action", R.string.delete_action},
            {Blue.SwipeMenuAction.ARCHIVE, "ARCHIVE_ALL_ACTION", "archive_action", R.string.archive_action},
            {Blue.SwipeMenuAction.SPAM, "SPAM_ACTION", "spam_action", R.string.spam_action},
            {Blue.SwipeMenuAction.MOVE, "MOVE_ALL_ACTION", "move_action", R.string.move_action},
            {Blue.SwipeMenuAction.LATER_OPTIONS, "LATER_OPTIONS_ACTION", "later_action", R.string.later_action},
            {Blue.SwipeMenuAction.DONE, "DONE_ALL_ACTION", "done_action", R.string.done_action},
            {Blue.SwipeMenuAction.REPLY, "REPLY_ACTION", "reply_action", R.string.reply_action},
            {Blue.SwipeMenuAction.REPLY_ALL, "REPLY_ALL_ACTION", "reply_all_action", R.string.reply_all_action}};

    /**
     * The new-mail notification's tap opens the list of the message's folder; its buttons are the actions the
     * user gave the notification, and the wearable's those given the wearable. The request code is the
     * account's, so that each account's notification keeps its own.
     */
    private void addNewMailActions(Context context, Account account, LocalFolderStore.LocalMessage message,
                                   NotificationCompat.Builder builder) {
        // A message with no folder is treated as one in the account's inbox.
        String folderName = message.folder == null ? account.getInboxFolderName() : message.folder.getName();
        // The UUID's hash keeps each account's pending intents apart. Wearable buttons use the
        // hash plus one, because their intents differ from the phone's only in extras, which
        // FLAG_UPDATE_CURRENT would otherwise overwrite.
        int requestCode = account.getUuid().hashCode();
        builder.setContentIntent(createNotificationIntent(context, account, folderName, false, false)
                .getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        MessageReference reference = new MessageReference(folderName, message.getUid());
        // Phone buttons follow the configured notification actions, in their order.
        for (Blue.SwipeMenuAction action : Blue.getNotificationViewActions()) {
            NotificationCompat.Action button = newMailAction(context, account, reference, action, requestCode, false);
            // An action with no row in NEW_MAIL_ACTIONS gives no button and is skipped.
            if (button != null) {
                builder.addAction(button);
            }
        }
        NotificationCompat.WearableExtender wearable = new NotificationCompat.WearableExtender();
        // The wearable's buttons come from their own configured list.
        for (Blue.SwipeMenuAction action : Blue.getWearNotifActions()) {
            NotificationCompat.Action button = newMailAction(context, account, reference, action, requestCode + 1, true);
            if (button != null) {
                wearable.addAction(button);
            }
        }
        builder.extend(wearable);
    }

    /**
     * A button that hands the service the messages the notification tells of or, to reply, the message itself;
     * a quick reply takes the text typed into the notification. Null for an action the service has not.
     */
    private static NotificationCompat.Action newMailAction(Context context, Account account, MessageReference message,
                                                           Blue.SwipeMenuAction swipeAction, int requestCode, boolean wearable) {
        for (Object[] action : NEW_MAIL_ACTIONS) {
            // The first row whose first cell is this action is used.
            if (action[0] != swipeAction) {
                continue;
            }
            // The intent action is the service prefix plus the row's second cell; for example,
            // READ gives the prefix followed by READ_ALL_ACTION.
            Intent intent = new Intent(context, NotificationActionReceiver.class)
                    .setAction("com.belroria.blue.service.NotificationActionService." + action[1])
                    .putExtra("account", account.getUuid())
                    .putExtra("notification_id", NEW_MAIL_NOTIFICATION)
                    .putExtra("notification_time", System.currentTimeMillis())
                    .putExtra("notification_source_v2", wearable ? 1 : 0);
            // QUICK_REPLY_ACTION, REPLY_ACTION and REPLY_ALL_ACTION contain REPLY and carry the
            // message reference; every other row only sets use_all_refs.
            if (((String) action[1]).contains("REPLY")) {
                intent.putExtra("message", message);
            } else {
                intent.putExtra("use_all_refs", true);
            }
            // The button title is looked up by the row's string name, with the row's resource id
            // passed as well.
            String title = Localizer.getInstance().getString((String) action[2], (Integer) action[3]);
            if (swipeAction != Blue.SwipeMenuAction.QUICK_REPLY) {
                return new NotificationCompat.Action(0, title, AppHelper.getBroadcast(context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // The quick-reply intent must be mutable, because the system writes the typed text
            // into it under extra_voice_reply.
            return new NotificationCompat.Action.Builder(0, title, PendingIntent.getBroadcast(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
                    .addRemoteInput(new RemoteInput.Builder("extra_voice_reply").setLabel(title).build()).build();
        }
        return null;
    }

    public void cancelNotificationById(int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /**
     * Takes down the account's new-mail notification and forgets the messages it told of.
     */
    public void clearNotificationsFor(Context context, Account account) {
        // The tag is the account UUID, the same one notifyAccountNewMail posted under; the
        // send-failure notification stays up.
        NotificationManagerCompat.from(context).cancel(account.getUuid(), NEW_MAIL_NOTIFICATION);
        messageCaches.remove(account.getUuid());
    }

    /**
     * Takes down the notifications of accounts that are no longer stored.
     */
    public void cancelMissingNotifications() {
        BluePreferences preferences = BluePreferences.getPreferences(context);
        // The key view of a ConcurrentHashMap tolerates removals made during this loop.
        for (String uuid : messageCaches.keySet()) {
            if (preferences.getAccount(uuid) == null) {
                NotificationManagerCompat.from(context).cancel(uuid, NEW_MAIL_NOTIFICATION);
                NotificationManagerCompat.from(context).cancel(uuid, SEND_FAILED_NOTIFICATION);
                messageCaches.remove(uuid);
            }
        }
    }

    /**
     * Hands the listener the account's folders; with remote, first asks the engine to sync them, which
     * sends the new list to all listeners.
     */
    public void refreshFolders(Account account, boolean remote, ActionListener listener) {
        if (remote) {
            // The sync is only requested here; the listener then gets the folders the account has
            // cached at this moment, on the caller's thread.
            InfraBridge.syncFolderList(account.getUuid());
        }
        if (listener != null) {
            listener.onFolders(account, account.getCachedFolders());
        }
    }

    /**
     * The outcome of a send: sent once the engine took the mail.
     */
    public static class SyncRequest {
        /**
         * Volatile, so a thread waiting on the send sees the flag set by the thread that sent.
         */
        public volatile boolean sent;
    }

    /**
     * Sends a mail the app wrote: the engine begins a blank message and takes its recipients, subject,
     * headers and content (of an alternative body, its last, preferred, part), then sends it. Waits
     * for the engine: call it off the main thread.
     */
    public void sendNewMessage(Account account, MessageFactory.Message message, SyncRequest request,
                               ActionListener listener) {
        // Starts a blank compose draft with no conversation key, unlike replies, which name the
        // message's conversation.
        InfraMessage draft = InfraBridge.beginComposition(account.getUuid(), null, MessageCompose.ComposeAction.COMPOSE,
                false, false);
        // If the engine cannot start a draft, this returns with sent still false and calls neither
        // a notification nor the listener.
        if (draft == null) {
            return;
        }
        // Only To recipients are set; Cc and Bcc are passed as empty arrays.
        InfraBridge.setDraftRecipients(draft.id, message.getTo(), new Recipient[0], new Recipient[0]);
        InfraBridge.setDraftSubject(draft.id, message.getSubject());
        // Headers go to the draft in insertion order, as MessageFactory.Message keeps them.
        for (Map.Entry<String, String> header : message.getHeaders().entrySet()) {
            InfraBridge.addDraftHeader(draft.id, header.getKey(), header.getValue());
        }
        Body body = message.getBody();
        if (body instanceof MultipartBody) {
            List<MessagePart> parts = ((MultipartBody) body).getParts();
            // Only the last part is kept; for example, parts plain text then HTML send the HTML.
            body = parts.get(parts.size() - 1).body;
        }
        // The chosen body must be a TextBody; its text becomes the draft content as it is.
        InfraBridge.setDraftContent(draft.id, ((TextBody) body).getText());
        InfraBridge.composeSendDraft(draft.id);
        // Set only after the send was handed to the engine, never on the early return.
        request.sent = true;
    }

    public void logUi(String uiContextId, String format, Object[] args) {
        // The message is String.format(format, args); for example, "%s opened" with {inbox} logs
        // "inbox opened" under the label "UI " plus uiContextId.
        AppLogger.getInstance().log("APP_LOGGER", "UI " + uiContextId, String.format(format, args));
    }

    public static class SyncOptions {
        /**
         * Must be true for notifyAccountNewMail to post anything.
         */
        public boolean notify;
    }

    /**
     * A new message arrived: the user is notified of it, as it is known to the store.
     */
    public static void onNewMessage(Account account, String messageId) {
        try {
            // The message key becomes its numeric id, assigned on first use, and the stored thread
            // is read by that id; the result must be a LocalMessage.
            Message message = account.getLocalStore().getThread(MessageIdCodec.INSTANCE.decode(messageId));
            SyncOptions options = new SyncOptions();
            options.notify = true;
            // Posts with an unread count of 0, as a fresh alert rather than an update.
            getInstance(AppHolder.getContext()).notifyAccountNewMail(AppHolder.getContext(), account,
                    (LocalFolderStore.LocalMessage) message, 0, false, options, true);
        } catch (TaskException e) {
            // A store failure is only logged, and no notification appears.
            Logger.error(e);
        }
    }

    /**
     * Shows the message (its sender and subject) in the account's new-mail notification, with the
     * account's unread count; when updating, without alerting again.
     */
    public void notifyAccountNewMail(Context context, Account account, LocalFolderStore.LocalMessage message,
                                     int unreadCount, boolean update, SyncOptions options, boolean canNotify) {
        // Nothing is posted or cached unless the options ask to notify, the caller allows it and
        // the account has new-mail notifications turned on.
        if (!options.notify || !canNotify || !account.isNotifyNewMail()) {
            return;
        }
        // AccountNotifier sets the account up first when it lacks a notification channel, since
        // the builder below uses channelId(account).
        if (!account.hasNotificationChannel()) {
            AccountNotifier.getInstance().notifyAccount(context, account);
        }
        Recipient from = message.getFrom().length > 0 ? message.getFrom()[0] : null;
        // The title is the first sender's display name, else its address, or null when there is no
        // sender.
        String sender = from == null ? null : from.getDisplayName() != null ? from.getDisplayName() : from.getAddress();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AccountNotifier.channelId(account))
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setColor(account.getColor())
                .setContentTitle(sender)
                .setContentText(message.getSubject())
                .setSubText(account.getEmail())
                .setNumber(unreadCount)
                .setOnlyAlertOnce(update)
                .setAutoCancel(true);
        addNewMailActions(context, account, message, builder);
        // Posted under the account UUID as the tag, so each account has one new-mail notification
        // that later posts replace.
        NotificationManagerCompat.from(context).notify(account.getUuid(), NEW_MAIL_NOTIFICATION, builder.build());
        // The account's cache is made on its first notification.
        MessageCache cache = messageCaches.get(account.getUuid());
        if (cache == null) {
            cache = new MessageCache();
            messageCaches.put(account.getUuid(), cache);
        }
        Folder folder = message.folder;
        MessageReference reference = new MessageReference(folder == null ? null : folder.getName(), message.getUid());
        // A reference already in the cache, as judged by MessageReference's equals, is not added
        // again, so notifying twice of one message keeps one entry.
        if (!cache.getReferences().contains(reference)) {
            cache.getReferences().add(reference);
        }
    }

    /**
     * Once the actions handed to the controller before have run, the account's new-mail notification no
     * longer tells of the messages; it is taken down when it tells of none.
     */
    public void removeFromNotification(final Account account, List<MessageReference> messages) {
        // The references are copied now, so later changes to the caller's list do not affect the
        // queued removal.
        final List<MessageReference> done = new ArrayList<>(messages);
        executeTask(new Runnable() {
            @Override
            public void run() {
                MessageCache cache = messageCaches.get(account.getUuid());
                if (cache != null) {
                    cache.getReferences().removeAll(done);
                }
                // An account with no cache, or whose cache is now empty, has its notification
                // cancelled and its cache dropped.
                if (cache == null || cache.getReferences().isEmpty()) {
                    clearNotificationsFor(context, account);
                }
            }
        });
    }

    /**
     * Tells the user a message of the account could not be sent, and whether the engine tries again.
     */
    public void handleSendFailure(Account account, String error, boolean permanent) {
        // Sets up the account's notification channel first when it lacks one, as
        // notifyAccountNewMail does.
        if (!account.hasNotificationChannel()) {
            AccountNotifier.getInstance().notifyAccount(context, account);
        }
        Localizer localizer = Localizer.getInstance();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AccountNotifier.channelId(account))
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(permanent ? localizer.getString("send_failed", R.string.send_failed)
                        : localizer.getString("send_failed_retry", R.string.send_failed_retry))
                .setContentText(error)
                .setSubText(account.getEmail())
                .setAutoCancel(true);
        // Posted under the account's tag with SEND_FAILED_NOTIFICATION, so it replaces the
        // account's previous failure notice and leaves its new-mail notification alone.
        NotificationManagerCompat.from(context).notify(account.getUuid(), SEND_FAILED_NOTIFICATION, builder.build());
    }
}
