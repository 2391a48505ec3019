/*
 * Receives events and requests from a WebView's JavaScript layer through @JavascriptInterface
 * methods and applies them to native state: accounts, folders, conversation and message views,
 * notifications, files, sockets and SQL. Heavy event handlers parse their JSON payload with the
 * shared Gson and run on reducerExecutor, so the bridge thread returns quickly. Request-style
 * calls build an anonymous InfraRequest whose handle method does the work with the parsed data and
 * a txId. Migration progress is tracked through MigrationState across ACCOUNTS_LOADED,
 * migrationDataStored, localFilesMigrationCallback and notifyUpgradeComplete. Most handlers
 * swallow parse and runtime exceptions, so a malformed payload is dropped without reaching the
 * caller.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.FolderListView;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraAppInfo;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.infra.models.InfraLocalNotification;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.LinkedConversation;
import com.belroria.blue.infra.models.MessageListView;
import com.belroria.blue.infra.models.OutboxHeartbeat;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;
import com.belroria.blue.webview.MagicSyncComponent;
import com.views.StatusBarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class DMInterface extends InterfaceBase
{
    /**
     * Class.toString() prefixes the name with "class ", so the tag reads "class
     * unnamed.DMInterface" rather than the bare class name.
     */
    public static final String TAG = DMInterface.class.toString();
    /**
     * Single periodic logging timer owned by startLogTasksActivity and stopLogTasksActivity; null
     * when no logging is scheduled.
     */
    public static Timer timer;
    /**
     * Shared pool of five threads that runs the view and heartbeat reducers; it is not final
     * because ialAlive swaps in a fresh pool and drops whatever the old one still had queued.
     */
    public static ExecutorService reducerExecutor = Executors.newFixedThreadPool(5);
    /**
     * Unbounded pool used by sqlExec, so SQL calls never wait behind the five reducer threads.
     */
    public static ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    public static Gson gson;
    /**
     * Registry of applet listeners that eventReceived dispatches to by AppletType; filled and
     * emptied through addListener and removeListener.
     */
    public static final List<AppletListener> listeners;
    /**
     * Set from outside this class; GAL_CONTACTS_UPDATE forwards the raw response to it when it is
     * not null.
     */
    public static ContactsQuery.ContactsCallback queryContactsCallback;

    static {
        // Gson is configured once for the whole process; the custom Boolean adapters cover both
        // the primitive and boxed types so every boolean field in the infra models is read the
        // same way.
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Boolean.TYPE, new BooleanAdapter());
        builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        builder.registerTypeAdapter(InfraMessage.class, new InfraMessage.Deserializer());
        builder.registerTypeAdapter(LinkedConversation.Tidbit.class, new LinkedConversation.Tidbit.Deserializer());
        gson = builder.create();
        listeners = new ArrayList<>();
        DMInterface.queryContactsCallback = null;
    }

    public DMInterface() {
        super("DMInterface");
    }

    public static String getTag() {
        return DMInterface.TAG;
    }

    public static void addListener(final AppletListener listener) {
        listeners.add(listener);
    }

    /**
     * Strips every '-' and '&' from the segment, base64-decodes the rest and reads the bytes as
     * UTF-16. With StandardCharsets.UTF_16 a leading byte-order mark picks the byte order and
     * big-endian is assumed without one. The JDK decoder is used from API 26 and
     * android.util.Base64 below it. Input that fails to decode is logged and yields the empty
     * string, never an exception.
     */
    public static String decodeBase64(final String part) {
        String results = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String cleanString = part.replaceAll("-", "").replaceAll("&", "");
            try {
                final byte[] byteArray = Base64.getDecoder().decode(cleanString);
                results = new String(byteArray, StandardCharsets.UTF_16);
            } catch (final IllegalArgumentException i) {
                Logger.debug("IllegalArgumentWITHBASE64 is part %s error %s", cleanString, i.getMessage());
            }
        } else {
            final String cleanString = part.replaceAll("-", "").replaceAll("&", "");
            try {
                final byte[] byteArray = android.util.Base64.decode(cleanString, android.util.Base64.DEFAULT);
                results = new String(byteArray, StandardCharsets.UTF_16);
            } catch (final IllegalArgumentException i) {
                Logger.debug("IllegalArgumentWITHBASE64 is part %s error %s", cleanString, i.getMessage());
            }
        }
        return results;
    }

    public static ExecutorService getReducerExecutor() {
        return DMInterface.reducerExecutor;
    }

    public static void removeListener(final AppletListener listener) {
        listeners.remove(listener);
    }

    /**
     * Broadcasts the upgrade-complete action locally with the extra "infra" set to true, marks the
     * local-file step done and posts a 100 percent optimization progress event, so every waiting
     * screen sees the upgrade as finished.
     */
    public void notifyUpgradeComplete() {
        final Intent intent = new Intent();
        intent.putExtra("infra", true);
        intent.setAction("DatabaseUpgradeService.upgradeComplete");
        LocalBroadcastManager.getInstance(AppHolder.getContext()).sendBroadcast(intent);
        MigrationState.setLocalFilesDone(true);
        EventBus.getDefault().post(new OptimizationProgressEvent(100, true));
    }

    /**
     * Migration is skipped once finished. The started flag makes sure the local-message transfer
     * is launched only once: it is posted to the main looper, which spawns a max-priority thread
     * to read the stored accounts JSON. Whatever the migration state, widget refresh and markReady
     * run right away on the bridge thread, before the background task has finished.
     */
    @JavascriptInterface
    public void ACCOUNTS_LOADED(final String payload) {
        Logger.debug("ACCOUNTS_LOADED %s", payload);
        BackgroundTasks.execute(() -> {
            AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "ACCOUNTS_LOADED");
            try {
                if (MigrationState.isFinished()) {
                    return;
                }
                // Both checks are needed: isInProgress covers a migration running from an earlier
                // launch, while started covers a second ACCOUNTS_LOADED arriving before the first
                // has begun.
                if (!MigrationState.isInProgress() && !MigrationState.started) {
                    MigrationState.started = true;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        final Thread thread = new Thread(() -> InfraBridge.handleDm2LocalMessages(MigrationState.getAccountsJson(BluePreferences.getPreferences(AppHolder.getContext()))));
                        thread.setPriority(Thread.MAX_PRIORITY);
                        thread.start();
                    });
                }
                MigrationState.setMigrated(true);
                // While the upgrade runs and its data was not yet stored, the payload is recorded
                // as stored and the upgrade-complete broadcast is sent from here.
                if (MigrationState.isInProgress() && !MigrationState.isMigrationDataStored()) {
                    this.migrationDataStored(payload);
                    this.notifyUpgradeComplete();
                }
            }
            catch (Exception ex) {}
        });
        WidgetUpdater.getInstance().refreshTracked();
        InfraBridge.markReady();
    }

    @JavascriptInterface
    public void ACCOUNT_CHANGED(final String accountEmail) {
        Logger.debug("ACCOUNT_CHANGED %s", accountEmail);
    }

    /**
     * Treats the payload as the full account list. Each entry is created if its id is unknown, or
     * else updated; then every stored account whose UUID is missing from the list is deleted. An
     * empty array therefore deletes all stored accounts. ModelStore reloads only when an account
     * was added or deleted, and AccountsUpdatedEvent always fires with whether any account was
     * new.
     */
    @JavascriptInterface
    public void ACCOUNT_UPDATE_LIST_EVENT(final String payload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "ACCOUNT_UPDATE_LIST_EVENT");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "ACCOUNT_UPDATE_LIST_EVENT reducer started");
                    final InfraAccount[] infraAccounts = DMInterface.gson.fromJson(payload, InfraAccount[].class);
                    boolean needsReload = false;
                    final Set<String> newUuids = new HashSet<>();
                    boolean isNewAccount = false;
                    final BluePreferences p = BluePreferences.getPreferences(AppHolder.getContext());
                    for (final InfraAccount infraAccount : infraAccounts) {
                        final String identifier = infraAccount.id;
                        Account account = p.getAccount(identifier);
                        if (account == null) {
                            account = BluePreferences.getPreferences(AppHolder.getContext()).newAccount(infraAccount);
                            account.setNewAccount(true);
                            needsReload = true;
                            isNewAccount = true;
                        }
                        else {
                            account.updateFrom(infraAccount);
                        }
                        // Saving each account inside the loop persists new and updated ones before
                        // the deletion pass reads p.getAccounts(), so freshly created accounts are
                        // found there and kept.
                        account.save(BluePreferences.getPreferences(AppHolder.getContext()));
                        newUuids.add(account.getUuid());
                    }
                    for (final Account stored : p.getAccounts()) {
                        if (!newUuids.contains(stored.getUuid())) {
                            p.deleteAccount(stored);
                            needsReload = true;
                        }
                    }
                    if (needsReload) {
                        ModelStore.reload();
                    }
                    EventBus.getDefault().post(new AccountsUpdatedEvent(isNewAccount));
                }
                catch (Exception e) {}
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "ACCOUNT_UPDATE_LIST_EVENT reducer finished");
            }
        });
    }

    /**
     * Only the "account" field is read; optString yields an empty string when it is missing, and
     * that empty id is still passed to refreshAccount.
     */
    @JavascriptInterface
    public void CONTACT_LIST_UPDATED(final String payload) {
        BackgroundTasks.execute(() -> {
            try {
                final String accountId = new JSONObject(payload).optString("account");
                ContactsRepository.getInstance().refreshAccount(accountId);
            }
            catch (Exception e) {}
        });
    }

    @JavascriptInterface
    public void CREATE_ACCOUNT_SUCCESS(final String payload) {
        Logger.debug("CreateAccountResponse is %s", payload);
    }

    /**
     * Folder listeners get onFolders before the local store and the account take the new list. The
     * folders are then refreshed, each folder's parent is decoded from its path, and per-folder
     * counts go to the same listeners. The one-shot FolderListView listeners run last, even when
     * the account id is unknown.
     */
    @JavascriptInterface
    public void FOLDER_LIST_VIEW(final String payload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "FOLDER_LIST_VIEW");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "FOLDER_LIST_VIEW reducer started");
                try
                {
                    final FolderListView listView = DMInterface.gson.fromJson(payload, FolderListView.class);
                    final Account account = BluePreferences.getPreferences(AppHolder.getContext()).getAccount(listView.accountId);
                    if (account != null) {
                        final LocalFolderStore localFolderStore = account.getLocalStore();
                        final List<ActionListener> listeners = MessagingController.getInstance(AppHolder.getApplication()).getListeners();
                        for (final ActionListener listener : listeners) {
                            listener.onFolders(account, listView.items);
                        }
                        localFolderStore.setFolders(listView.items);
                        account.setFolders(listView.items);
                        MessagingController.getInstance(AppHolder.getContext()).refreshFolders(account, false, null);
                        for (final InfraFolder folder : listView.items) {
                            // A parent is derived only for paths with at least one '/'; for
                            // "abc/def" the first segment "abc" is checked with isValidBase64 and,
                            // if it decodes, its decoded text becomes the parent. A path without
                            // '/' splits into one part and keeps no parent.
                            final String[] splitFolderPath = folder.getPath().split("/");
                            if (splitFolderPath.length >= 2) {
                                final String folderPath = folder.getPath().split("/")[0];
                                if (DMInterface.this.isValidBase64(folderPath)) {
                                    folder.setParent(DMInterface.decodeBase64(folder.getPath().split("/")[0]));
                                }
                            }
                            if (folder != null) {
                                final int count = folder.getCount();
                                final List<ActionListener> folderCountListeners = MessagingController.getInstance(AppHolder.getApplication()).getListeners();
                                for (final ActionListener listener : folderCountListeners) {
                                    listener.onFolderCount(account, folder.getIdentifierName(), count);
                                }
                            }
                        }
                    }
                    // A listener that returns true from consume has handled this view and is
                    // removed; one returning false stays registered for the next list view.
                    for (final InfraListener listener : FolderListView.listeners) {
                        if (listener.consume(listView)) {
                            FolderListView.listeners.remove(listener);
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure, a decode error or an unknown field alike, ends the whole
                    // reducer here, so later folders in the list get no count update.
                    Logger.debug("ISBASE64 %s", e.getMessage());
                }
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "FOLDER_LIST_VIEW reducer finished");
            }
        });
    }

    @JavascriptInterface
    public void GAL_CONTACTS_UPDATE(final String response) {
        // The callback is read into a local once, so the null check and the call use the same
        // value even if the static field changes in between.
        final ContactsQuery.ContactsCallback qc = DMInterface.queryContactsCallback;
        if (qc != null) {
            qc.onContacts(response);
        }
    }

    /**
     * Parses the conversation list and routes it. markStarted fires for the "default" context once
     * it has items or reports "synced". The account's inbox conversations update only for a synced
     * default view of a folder whose id ends in ".0" or ".inbox", and saved filtered views update
     * their own store. Every view, whatever its context, is then set on the ModelStore for its
     * uiContextId, and the status bar is redrawn.
     */
    @JavascriptInterface
    public void GET_CONVERSATION_LIST_VIEW(final String completePayload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "GET_CONVERSATION_LIST_VIEW");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "GET_CONVERSATION_LIST_VIEW reducer started");
                try {
                    final ConversationListView convListView = DMInterface.gson.fromJson(completePayload, ConversationListView.class);
                    final String syncState = convListView.tocMeta != null ? convListView.tocMeta.syncState : null;
                    AppLogger.getInstance().log("APP_LOGGER","NETWORK",String.format("GET_CONVERSATION_LIST_VIEW syncState %s",syncState));
                    // For example, an empty default list with syncState "syncing" does not mark
                    // the account started, while the same empty list with "synced" does.
                    if (convListView.uiContextId.equals("default") && (convListView.items.length > 0 || "synced".equals(syncState))) {
                        InfraBridge.markStarted(convListView.getAccountId());
                    }
                    final Account account = BluePreferences.getPreferences(AppHolder.getContext()).getAccount(convListView.getAccountId());
                    if (account != null && convListView.tocMeta != null && convListView.tocMeta.syncState != null && convListView.tocMeta.syncState.equals("synced") && convListView.uiContextId.equals("default") && (convListView.folderId.endsWith(".0") || convListView.folderId.endsWith(".inbox"))) {
                        account.updateInboxConversations(convListView);
                    }
                    else if (account != null && convListView.uiContextId.equals("saved_filtered_conversation")) {
                        account.updateSavedFilteredConversations(convListView);
                    }
                    Logger.debug("ContextID IS %s", convListView.uiContextId);
                    ModelStore.forContext(convListView.uiContextId).setListView(convListView, false);
                    final FrameLayout statusBar = StatusBarView.getView();
                    if (statusBar != null) {
                        // postInvalidate is used because this runs on a reducer thread, and it
                        // queues the redraw for the view's own thread.
                        statusBar.postInvalidate();
                    }
                    for (final InfraListener l : ConversationListView.listeners) {
                        if (l.consume(convListView)) {
                            ConversationListView.listeners.remove(l);
                        }
                    }
                }
                catch (Exception ex) {}
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "GET_CONVERSATION_LIST_VIEW reducer finished");
            }
        });
    }

    @JavascriptInterface
    public void KEEP_ALIVE(final String payload) {
        try {
            AppLogger.getInstance().log("infra_logs_infra", "KEEP_ALIVE", "ALIVE");
            AppLogger.getInstance().log("notifications_dm2", "KEEP_ALIVE", "INFRA ALIVE");
        }
        catch (Exception ex) {}
    }

    /**
     * Builds a transient LocalMessage in the folder found by the inbox folder name, carrying the
     * notification's key, subject, sender and snippet, and asks MessagingController to show a
     * new-mail notification with the reported unread count. An unknown account id ends in an
     * exception that the catch swallows, so nothing is shown.
     */
    @JavascriptInterface
    public void LOCAL_NOTIFICATION_RECEIVE(final String payload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "LOCAL_NOTIFICATION_RECEIVE");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "LOCAL_NOTIFICATION_RECEIVE reducer started");
                try
                {
                    final InfraLocalNotification localNotification = DMInterface.gson.fromJson(payload, InfraLocalNotification.class);
                    final Account account = InfraUtils.getAccount(localNotification.accountId);
                    AppLogger.getInstance().log("notifications_dm2", "NATIVE", String.format("LOCAL_NOTIFICATION_RECEIVE for account %s message: %s", account.getName(), localNotification.id));
                    final LocalFolderStore.LocalFolder archiveFolder = account.getLocalStore().findFolderByName(account.getInboxFolderName());
                    final LocalFolderStore.LocalMessage latestMessage = account.getLocalStore().new LocalMessage(new MessageBase(), localNotification.id, archiveFolder);
                    latestMessage.setUniqueId(localNotification.guid);
                    latestMessage.setMessageKey(localNotification.id);
                    latestMessage.setSubject(localNotification.subject);
                    latestMessage.setFrom(new Recipient(localNotification.address, localNotification.author));
                    latestMessage.setHeader("snippet", localNotification.snippet);
                    final MessagingController.SyncOptions options = new MessagingController.SyncOptions();
                    options.notify = true;
                    // Notifying is blocked only in PEOPLE mode for service messages: PEOPLE mode
                    // with isService true gives false, while any other mode, or a non-service
                    // sender, gives true.
                    final boolean canNotify = Blue.getNotificationMode() != NotificationPolicy.Mode.PEOPLE || !localNotification.isService;
                    MessagingController.getInstance(AppHolder.getContext()).notifyAccountNewMail(AppHolder.getContext(), account, latestMessage, localNotification.unreadMessageCount, false, options, canNotify);
                    AppLogger.getInstance().log("infra_logs_infra", "LOCAL_NOTIFICATION_RECEIVED", localNotification + "," + account.getName());
                }
                catch (Exception e) {}
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "LOCAL_NOTIFICATION_RECEIVE reducer finished");
            }
        });
    }

    @JavascriptInterface
    public void MAGIC_SYNC_DEVICE_UNLINKED(final String payload) {
    }

    /**
     * Records the successful merge before posting MagicSyncEvent, so subscribers that read the
     * flag when the event arrives see true.
     */
    @JavascriptInterface
    public void MAGIC_SYNC_MERGE_DONE(final String payload) {
        try {
            Blue.setWasSuccessfulMagicSync(true);
            EventBus.getDefault().post(new MagicSyncEvent(true));
        }
        catch (Exception ex) {}
    }

    /**
     * Views in the "DRAFT" context are ignored. For the rest, the conversation's member data is
     * attached to every message before the view is pushed to ConversationViews for its context, so
     * renderers find it on each message, and the list size and conversation date are reported to
     * analytics.
     */
    @JavascriptInterface
    public void MESSAGE_LIST_VIEW_EVENT(final String completePayload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "MESSAGE_LIST_VIEW_EVENT");
        Blue.log("MESSAGE_LIST_VIEW_EVENT");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "MESSAGE_LIST_VIEW_EVENT reducer started");
                    final MessageListView msgListView = DMInterface.gson.fromJson(completePayload, MessageListView.class);
                    final MessagingController controller = MessagingController.getInstance(AppHolder.getContext());
                    final Object[] args = { null };
                    args[0] = msgListView.convId;
                    controller.logUi("default", "MESSAGE_LIST_VIEW_EVENT conv: %s", args);
                    if (msgListView.uiContextId.equals("DRAFT")) {
                        return;
                    }
                    for (final InfraMessage m : msgListView.items) {
                        m.conversationMemberData = msgListView.membersData;
                    }
                    ConversationViews.forContext(msgListView.uiContextId).update(msgListView);
                    Analytics.reportMessageListView(msgListView.convId, msgListView.ids, msgListView.items.length, msgListView.conversation.date);
                }
                catch (Exception ex) {}
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "MESSAGE_LIST_VIEW_EVENT reducer finished");
            }
        });
    }

    /**
     * Runs directly on the bridge thread. The message is always looked up in the "default"
     * context, whatever uiContextId says; if found it is marked read and the default context's
     * current view is pushed into the context named in the payload. A missing uiContextId becomes
     * an empty string through optString.
     */
    @JavascriptInterface
    public void MESSAGE_MARKED_READ(final String completePayload) {
        Blue.log("MESSAGE_MARKED_READ %s", completePayload);
        try {
            final JSONObject obj = new JSONObject(completePayload);
            final String messageId = obj.optString("id");
            final String uiContextId = obj.optString("uiContextId");
            final ConversationViews conversationViews = ConversationViews.forContext("default");
            final InfraMessage msg = conversationViews.findMessage(messageId);
            if (msg != null) {
                msg.isUnread = false;
                ConversationViews.forContext(uiContextId).update(conversationViews.getCurrent());
            }
        }
        catch (JSONException x) {
            Blue.log("MESSAGE_MARKED_READ Exception %s", x.getMessage());
        }
    }

    /**
     * The message id is recorded for every heartbeat, but status handling happens only for
     * user-initiated sends. A "delay" status starts an undo window that ends the configured number
     * of seconds from now, e.g. 5 seconds gives now plus 5000 ms. The status is stored and the
     * status bar redrawn, and a "failed" status is handed to handleSendFailure with the error and
     * whether it is permanent.
     */
    @JavascriptInterface
    public void OUTBOX_HEARTBEAT(final String payload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "OUTBOX_HEARTBEAT");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "OUTBOX_HEARTBEAT reducer started");
                    final OutboxHeartbeat hb = DMInterface.gson.fromJson(payload, OutboxHeartbeat.class);
                    InfraBridge.draftSendId = hb.messageId;
                    if (hb.userInitiated) {
                        final ModelStore model = ModelStore.getInstance();
                        if (hb.status.equals("delay")) {
                            final long startTime = System.currentTimeMillis();
                            // The 1000L literal makes the multiplication long, so converting
                            // seconds to milliseconds cannot overflow int.
                            final long endTime = startTime + Blue.getSendUndoDelaySecondsOption() * 1000L;
                            final String accountId = hb.accountId;
                            final SendDelayEvent event = new SendDelayEvent(0L, endTime, accountId);
                            EventBus.getDefault().post(event);
                        }
                        model.setHeartbeatStatus(hb.status);
                        model.updateStatus(hb.messageId, hb.status);
                        final FrameLayout statusBar = StatusBarView.getView();
                        if (statusBar != null) {
                            statusBar.postInvalidate();
                        }
                        if (hb.userInitiated && "failed".equals(hb.status)) {
                            final Account account = InfraUtils.getAccount(hb.accountId);
                            MessagingController.getInstance(AppHolder.getApplication()).handleSendFailure(account, hb.getError(), hb.permanent);
                        }
                    }
                }
                catch (Exception ex) {}
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "OUTBOX_HEARTBEAT reducer finished");
            }
        });
    }

    /**
     * Every field is required through getLong and getString; if any one is missing a JSONException
     * ends the call and no reminder is scheduled. An unknown account id is skipped the same way.
     */
    @JavascriptInterface
    public void REMINDERS_UPDATE(final String payload) {
        try {
            final JSONObject obj = new JSONObject(payload);
            final Long reminderTime = obj.getLong("reminderTime");
            final String reminderMessageId = obj.getString("id");
            final String subject = obj.getString("subject");
            final String accountId = obj.getString("accountId");
            final String extraText = obj.getString("timeString");
            final Account account = InfraUtils.getAccount(accountId);
            if (account != null) {
                ScheduleSendAlarmReceiver.scheduleReminder(reminderTime, ReminderHelper.getInstance().getSettings(account), subject, extraText, reminderMessageId, account.getUuid(), AppHolder.getContext());
            }
        }
        catch (JSONException ex) {}
    }

    /**
     * Clearing the heartbeat status to null and redrawing removes any send status shown in the
     * status bar.
     */
    @JavascriptInterface
    public void RESET_HEARTBEAT(final String payload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "RESET_HEARTBEAT");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "RESET_HEARTBEAT reducer started");
                try {
                    final ModelStore model = ModelStore.getInstance();
                    model.setHeartbeatStatus(null);
                    final FrameLayout v = StatusBarView.getView();
                    if (v != null) {
                        v.postInvalidate();
                    }
                }
                catch (Exception ex) {}
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "RESET_HEARTBEAT reducer finished");
            }
        });
    }

    /**
     * Restart is posted to the main looper rather than run on the bridge thread that delivered the
     * call.
     */
    @JavascriptInterface
    public void RESET_WORKER(final String payload) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InfraService.getInstance().restart();
            }
        });
    }

    @JavascriptInterface
    public void RULES_UPDATED(final String payload) {
        try {
            final JSONObject obj = new JSONObject(payload);
            final String email = obj.getString("email");
            RulesRepository.refreshRules(email);
        }
        catch (JSONException ex) {}
    }

    /**
     * All six task arrays must be present or the JSONException is logged and nothing is posted.
     * The account is matched by UUID; the loop does not stop early, so with duplicate UUIDs the
     * last match wins. Each array is passed on as its JSON text.
     */
    @JavascriptInterface
    public void TASKS_CHANGED(final String completePayload) {
        try {
            final JSONObject obj = new JSONObject(completePayload);
            final String accountId = obj.getString("accountId");
            final JSONObject tasks = obj.getJSONObject("tasks");
            final JSONArray executing = tasks.getJSONArray("executing");
            final JSONArray planning = tasks.getJSONArray("planning");
            final JSONArray forceRunPlan = tasks.getJSONArray("forceRunPlan");
            final JSONArray pendingPlan = tasks.getJSONArray("pendingPlan");
            final JSONArray pendingExecute = tasks.getJSONArray("pendingExecute");
            final JSONArray blockedByResource = tasks.getJSONArray("blockedByResource");
            Logger.debug("TaskDebugModel TASKS_CHANGED %s", completePayload);
            Account account = null;
            final List<Account> accountList = BluePreferences.getPreferences(AppHolder.getContext()).getAccounts();
            for (int x = 0; x < accountList.size(); ++x) {
                if (accountList.get(x).getUuid().equals(accountId)) {
                    account = accountList.get(x);
                }
            }
            if (account != null) {
                final TaskChangeEvent event = new TaskChangeEvent(account, executing.toString(), planning.toString(), forceRunPlan.toString(), pendingPlan.toString(), pendingExecute.toString(), blockedByResource.toString());
                TaskBus.getInstance().post(event);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the folder roles present in the payload are changed; absent keys keep the account's
     * current names, so a partial mapping such as only "sent" leaves junk, drafts, trash and
     * archive untouched.
     */
    @JavascriptInterface
    public void UPDATE_FOLDER_MAPPING(final String payload) {
        try {
            final JSONObject obj = new JSONObject(payload);
            final String accountNameId = obj.getString("accountId");
            final BluePreferences p = BluePreferences.getPreferences(AppHolder.getContext());
            final Account account = p.getAccount(accountNameId);
            if (account != null) {
                if (obj.has("junk")) {
                    account.setJunkFolderName(obj.getString("junk"));
                }
                if (obj.has("sent")) {
                    account.setSentFolderName(obj.getString("sent"));
                }
                if (obj.has("drafts")) {
                    account.setDraftsFolderName(obj.getString("drafts"));
                }
                if (obj.has("trash")) {
                    account.setTrashFolderName(obj.getString("trash"));
                }
                if (obj.has("archive")) {
                    account.setArchiveFolderName(obj.getString("archive"));
                }
            }
        }
        catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void USERNAME_UPDATE(final String payload) {
        try {
            final JSONObject data = new JSONObject(payload);
            final String username = data.getString("username");
            final String email = data.getString("email");
            MagicSyncComponent.updateUsername(username, email);
        }
        catch (Exception ex) {}
    }

    /**
     * The request object is constructed on a background task and is given this interface together
     * with the raw payload.
     */
    @JavascriptInterface
    public void copyEmailFile(final String completePayload) {
        BackgroundTasks.execute(() -> new CopyEmailFileRequest(this, completePayload));
    }

    /**
     * Only the last path element is used, so "/a/b/123.png" removes "123.png" from the
     * "infraAvatars" store.
     */
    @JavascriptInterface
    public void deleteSystemFile(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String fileId = data.getString("data");
                FileStore.removeFile(new java.io.File(fileId).getName(), "infraAvatars");
                return null;
            }
        };
    }

    @JavascriptInterface
    public void dm2MigrationReportFinished(final String payload) {
        Blue.setInitialDm2InstallOrUpgradeDate(System.currentTimeMillis());
    }

    /**
     * The applet name selects the listener type: "calendar" maps to CALENDAR, "kanbanTagUpdate" to
     * KANBAN and every other name to OTHER. The event name comes from payload.event and is null
     * when the inner payload object is missing. Every registered listener of that type gets the
     * event.
     */
    @JavascriptInterface
    public void eventReceived(final String payload) {
        try {
            final JSONObject jsonObject = new JSONObject(payload);
            final String appletName = jsonObject.optString("appletName");
            final JSONObject innerPayload = jsonObject.optJSONObject("payload");
            final String eventName = (innerPayload == null) ? null : innerPayload.optString("event");
            AppletListener.AppletType t;
            if ("calendar".equals(appletName)) {
                t = AppletListener.AppletType.CALENDAR;
            }
            else if ("kanbanTagUpdate".equals(appletName)) {
                t = AppletListener.AppletType.KANBAN;
            }
            else {
                t = AppletListener.AppletType.OTHER;
            }
            for (final AppletListener listener : DMInterface.listeners) {
                if (listener.getAppletType() == t) {
                    listener.onAppletEvent(eventName);
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Returns the stored app info when there is one, calling completeMigration on a new
     * InfraAppInfo in that case. If none is stored, or reading it throws, the string form of a
     * default InfraAppInfo is returned, so the JavaScript side never gets null.
     */
    @JavascriptInterface
    public String getAppInfo() {
        Analytics.reportGetAppInfo();
        InfraAppInfo info = new InfraAppInfo();
        String result = null;
        try {
            result = Blue.getAppInfo();
            if (result != null) {
                info.completeMigration();
            }
        }
        catch (Exception ex) {
            Analytics.reportException(ex);
        }
        if (result == null) {
            result = info.toString();
        }
        return result;
    }

    /**
     * Attachments are stored under the key messageId.relId, e.g. message "m1" with relId "2" reads
     * file "m1.2"; a missing file is reported as a TaskException instead of returning null.
     */
    @JavascriptInterface
    public void getAttachment(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String messageId = data.getString("messageId");
                final String relId = data.getString("relId");
                final String fileId = messageId + "." + relId;
                final String base64 = FileStore.readFile(fileId, FileStore.ATTACHMENTS);
                if (base64 == null) {
                    throw new TaskException("file doesn't exist");
                }
                return base64;
            }
        };
    }

    @JavascriptInterface
    public int getBuild() {
        return Blue.getBuild();
    }

    /**
     * The payload is ignored; the current connectivity state is described and sent back through
     * InfraBridge on a background task.
     */
    @JavascriptInterface
    public void getConnectivityState(final String completePayload) {
        BackgroundTasks.execute(() -> InfraBridge.setNetworkConnectivity(Connectivity.describe(Connectivity.getState(AppHolder.getContext()))));
    }

    /**
     * The responsive body is preferred; the plain content body is read only when no responsive
     * body exists, and an error is raised when neither does.
     */
    @JavascriptInterface
    public void getEmailBody(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String messageId = data.getString("messageId");
                String out = FileStore.readFile(messageId, FileStore.RESPONSIVE_BODY);
                if (out != null) {
                    return out;
                }
                out = FileStore.readFile(messageId, FileStore.CONTENT_BODY);
                if (out == null) {
                    throw new TaskException("file doesn't exist");
                }
                return out;
            }
        };
    }

    @JavascriptInterface
    public void getFileByPath(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String path = data.getString("path");
                final String fileString = FileStore.readPath(path);
                if (fileString == null) {
                    throw new TaskException("file dosen't exist");
                }
                return fileString;
            }
        };
    }

    @JavascriptInterface
    public void getMigrationFile(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String fileString = FileStore.readMigrationFile(data.getString("path"));
                if (fileString == null) {
                    throw new TaskException("file dosen't exist");
                }
                return fileString;
            }
        };
    }

    /**
     * Returns the analytics session timestamp as a long that the JavaScript side can read
     * synchronously.
     */
    @JavascriptInterface
    public long getSessionTs() {
        return Blue.getAnalyticsHelper().getSessionTimestamp();
    }

    // Folder paths may carry a base64 encoded parent segment with '-' and '&' as filler characters
    public final boolean isValidBase64(final String part) {
        // The same '-' and '&' characters are removed as in decodeBase64, so a segment that passes
        // here decodes there too. The JDK decoder is used from API 28 and android.util.Base64
        // below it; either way an IllegalArgumentException means the segment is not valid base64.
        final String cleanString = part.replaceAll("-", "").replaceAll("&", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Base64.getDecoder().decode(cleanString);
                return true;
            } catch (final IllegalArgumentException i) {
                Logger.debug("IllegalArgumentWITHBASE64 is part %s error %s", cleanString, i.getMessage());
                return false;
            }
        }
        try {
            android.util.Base64.decode(cleanString, android.util.Base64.DEFAULT);
            return true;
        } catch (final IllegalArgumentException i) {
            return false;
        }
    }

    /**
     * The new pool is installed before the old one is shut down, so reducers submitted from here
     * on go to a live pool. shutdownNow interrupts running reducers and returns the queued ones
     * without running them, and only their count is logged.
     */
    @JavascriptInterface
    public void ialAlive(final String payload) {
        Analytics.reportIalAlive();
        final ExecutorService previousExecutor = DMInterface.reducerExecutor;
        if (previousExecutor != null) {
            DMInterface.reducerExecutor = Executors.newFixedThreadPool(5);
            final List<Runnable> remaining = previousExecutor.shutdownNow();
            if (remaining != null) {
                Blue.log("infraReducerExecutor shutDownNow size %d", remaining.size());
            }
        }
    }

    /**
     * A missing error becomes an empty string and a missing source becomes 0, through the opt
     * getters.
     */
    @JavascriptInterface
    public void ialCaughtException(final String completePayload) {
        try {
            final JSONObject params = new JSONObject(completePayload);
            Analytics.reportIalException(params.optString("error"), params.optInt("source"));
        }
        catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ialFinishedInit(final String payload) {
        Analytics.reportIalFinishedInit();
    }

    /**
     * The upgrade-complete broadcast is sent only when MigrationState also reports the upgrade
     * ready, so the last step to finish is the one that triggers it.
     */
    @JavascriptInterface
    public void localFilesMigrationCallback(final String completePayload) {
        MigrationState.setLocalFilesDone(true);
        if (MigrationState.isUpgradeReady()) {
            this.notifyUpgradeComplete();
        }
    }

    @JavascriptInterface
    public void migrationDataStored(final String completePayload) {
        MigrationState.markMigrationDataStored();
        Analytics.reportMigrationDataStored();
    }

    /**
     * The guard makes the flag set and the finished report happen once, however often the callback
     * fires.
     */
    @JavascriptInterface
    public void migrationFinishedCallback(final String completePayload) {
        if (!MigrationFlags.isMigrationComplete()) {
            MigrationFlags.setMigrationComplete(true);
            Analytics.reportMigrationFinished();
        }
    }

    /**
     * New-message handling happens only for a known account with new-mail notification enabled. A
     * notification channel is created first if the account has none, so the per-message
     * notifications that follow have a channel. Each id in newMessages goes to
     * MessagingController.onNewMessage, and a missing array or a non-string entry ends the loop
     * through the catch.
     */
    @JavascriptInterface
    public void newMessagesArrived(final String completePayload) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "newMessagesArrived");
        reducerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "newMessagesArrived reducer started");
                    final JSONObject data = new JSONObject(completePayload);
                    final String accountId = data.optString("accountId");
                    final Account account = InfraUtils.getAccount(accountId);
                    if (account != null && account.isNotifyNewMail()) {
                        if (!account.hasNotificationChannel()) {
                            AccountNotifier.getInstance().notifyAccount(AppHolder.getContext(), account);
                        }
                        final JSONArray messages = data.getJSONArray("newMessages");
                        for (int x = 0; x < messages.length(); ++x) {
                            MessagingController.onNewMessage(account, (String)messages.get(x));
                        }
                    }
                }
                catch (JSONException ex) {}
                AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "newMessagesArrived reducer finished");
            }
        });
    }

    /**
     * Only the first ready result is kept: once a result is stored, later calls change nothing. An
     * empty result falls back to attemptedArmed before it is reported and stored.
     */
    @JavascriptInterface
    public void onRTMReady(String result, final String attemptedArmed) {
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "onRTMReady");
        if (StringUtils.isEmpty(Blue.getOnRTMReadyResult())) {
            if (StringUtils.isEmpty(result)) {
                result = attemptedArmed;
            }
            Analytics.reportRtmReady(result);
            Blue.setOnRTMReadyResult(result);
        }
    }

    /**
     * The log level is refreshed on every call, but the ready result is stored and reported only
     * once, and a payload of the literal text "undefined" is never stored.
     */
    @JavascriptInterface
    public void onWebReady(final String completePayload) {
        Analytics.getInstance(AppHolder.getContext()).setLogLevel(Blue.calculateLogLevel());
        AppLogger.getInstance().log("APP_LOGGER", "NATIVE", "onWebReady");
        if (StringUtils.isEmpty(Blue.getOnWebReadyResult()) && !completePayload.equals("undefined")) {
            Blue.setOnWebReadyResult(completePayload);
            Analytics.reportWebReady(completePayload);
        }
    }

    /**
     * Both stored body variants are removed so a later getEmailBody cannot return a stale body; a
     * missing messageId becomes an empty string through optString.
     */
    @JavascriptInterface
    public void removeEmailBody(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String messageId = data.optString("messageId");
                FileStore.removeFile(messageId, FileStore.CONTENT_BODY);
                FileStore.removeFile(messageId, FileStore.RESPONSIVE_BODY);
                return null;
            }
        };
    }

    /**
     * Parses through JsonReader into org.json objects with readJsonObject, so the top-level value
     * must be a JSON object.
     */
    public JSONObject parseJsonObject(final String json) throws JSONException, IOException {
        return this.readJsonObject(new JsonReader(new StringReader(json)));
    }

    /**
     * Decodes the base64 content, stores it under messageId.relId with the given file name, tells
     * the attachment handler where it was saved and returns {"address":{"fullPath":path}}, e.g.
     * message "m1" with relId "2" is saved as key "m1.2".
     */
    @JavascriptInterface
    public void saveAttachment(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String messageId = data.getString("messageId");
                final String relId = data.getString("relId");
                final String base64 = data.getString("base64");
                final JSONObject fileAddress = new JSONObject();
                final byte[] decoded = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
                final String filePath = FileStore.saveAttachment(data.getString("fileName"), messageId + "." + relId, decoded, FileStore.ATTACHMENTS);
                AttachmentHandlerProvider.getInstance(AppHolder.getContext()).getAttachmentHandler().attachmentSaved(messageId + "." + relId, filePath);
                fileAddress.put("address", new JSONObject());
                fileAddress.getJSONObject("address").put("fullPath", filePath);
                return fileAddress;
            }
        };
    }

    @JavascriptInterface
    public void saveAttachmentAs(final String completePayload) {
    }

    /**
     * Each part is written only when its key is present and not JSON null, since isNull is true
     * for both. A content blob containing the text "ignoreMe_dm2_migration" is not written, while
     * the responsive content and headers of the same payload still are.
     */
    @JavascriptInterface
    public void saveEmailBody(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String messageId = data.optString("messageId");
                if (!data.isNull("contentBlob")) {
                    final String blob = InfraUtils.optNullableString(data, "contentBlob");
                    if (!blob.contains("ignoreMe_dm2_migration")) {
                        FileStore.saveFile(messageId, blob, FileStore.CONTENT_BODY);
                    }
                }
                if (!data.isNull("responsiveContent")) {
                    FileStore.saveFile(messageId, InfraUtils.optNullableString(data, "responsiveContent"), FileStore.RESPONSIVE_BODY);
                }
                if (!data.isNull("headers")) {
                    FileStore.saveFile(messageId, data.optString("headers"), FileStore.HEADERS);
                }
                return null;
            }
        };
    }

    /**
     * Expects a data URL such as "data:image/png;base64,AAAA": splitting on ";base64," gives the
     * mime part "data:image/png" and the content. The extension is the text after '/', here "png".
     * The file name is the digits of a random double, e.g. 0.4821 gives "4821.png", saved in
     * "infraAvatars", and the value returned by saveFile is passed back.
     */
    @JavascriptInterface
    public void saveSystemFile(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String base64Avatar = data.getString("data");
                if (StringUtils.isEmpty(base64Avatar)) {
                    throw new Exception("base64 data is missing");
                }
                // A value without ";base64," splits into one part, so reading avatarData[1]
                // throws, and the request fails with that exception.
                final String[] avatarData = base64Avatar.split(";base64,", 0);
                final String mimeType = avatarData[0];
                final String base64Content = avatarData[1];
                if (StringUtils.isEmpty(mimeType) || StringUtils.isEmpty(base64Content)) {
                    throw new Exception("base64 is missing mimeType or content");
                }
                final Double randomDouble = Math.random();
                final String extensionName = mimeType.split("/")[1];
                final byte[] decoded = android.util.Base64.decode(base64Content, android.util.Base64.DEFAULT);
                return FileStore.saveFile(randomDouble.toString().substring(2).concat(".").concat(extensionName), decoded, "infraAvatars");
            }
        };
    }

    @JavascriptInterface
    public void sendAnalyticBaseAccountRestored(final String completePayload) {
        try {
            final JSONObject analytics = new JSONObject(completePayload);
            Analytics.reportBaseAccountRestored(analytics.optString("email"), analytics.optInt("mailRulesRecovered"));
        }
        catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The whole request object is handed to HttpRelay and its return value is passed back as the
     * request's result.
     */
    @JavascriptInterface
    public void sendHTTPS(final String completePayload) {
        new InfraRequest(completePayload) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                return HttpRelay.send(data);
            }
        };
    }

    /**
     * Only a present userRegUser object has an effect: its id, 0 when missing, is set as the app
     * user id and all settings are then written on the thread pool with commit, so the blocking
     * disk write stays off the bridge thread.
     */
    @JavascriptInterface
    public void setConfigData(final String completePayload) {
        try {
            final JSONObject root = new JSONObject(completePayload);
            final JSONObject userInfo = root.optJSONObject("userRegUser");
            if (userInfo != null) {
                Blue.setAppUserId(userInfo.optInt("id"));
                Blue.getThreadPool().execute(() -> {
                    final BluePreferences p = BluePreferences.getPreferences(AppHolder.getApplication());
                    final SharedPreferences prefs = p.getSharedPreferences();
                    final SharedPreferences.Editor editor = prefs.edit();
                    Blue.save(editor);
                    editor.commit();
                });
            }
        }
        catch (JSONException ex) {}
    }

    /**
     * Runs on cachedExecutor so SQL is never queued behind reducers. callbackId starts as "0" so
     * that an out-of-memory report still carries a value when the failure comes before the payload
     * is parsed. The SQL result goes back through SqlCallbackHandler keyed by callbackId, and
     * parse failures are dropped with no callback.
     */
    @JavascriptInterface
    public void sqlExec(final String completePayload) {
        DMInterface.cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String callbackId = "0";
                try {
                    final JSONObject data = DMInterface.this.parseJsonObject(completePayload);
                    callbackId = data.getString("callbackId");
                    final String methodname = data.getString("methodname");
                    final String arguments = data.getString("arguments");
                    SqlRunner.instance.execute(methodname, arguments, new SqlCallbackHandler(callbackId));
                }
                catch (JSONException ex) {
                    DMInterface.getTag();
                }
                catch (IOException ex) {
                    DMInterface.getTag();
                }
                catch (OutOfMemoryError e) {
                    // The semaphore starts with no permits, so acquire blocks this thread until
                    // the pool task releases one after its sleep; the report is sent before the
                    // error is rethrown.
                    final Semaphore semaphore = new Semaphore(0);
                    DMInterface.getTag();
                    Analytics.reportOutOfMemory(callbackId, false, false, "sqlExec");
                    // wait about two seconds before rethrowing the error
                    Blue.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000L);
                                semaphore.release();
                            }
                            catch (InterruptedException ex) {}
                        }
                    });
                    try {
                        semaphore.acquire(1);
                    }
                    catch (InterruptedException ex) {}
                    throw e;
                }
            }
        });
    }

    /**
     * Any earlier timer is cancelled first so only one logging schedule runs. Tasks are logged
     * right away and then every ms milliseconds; Timer rejects a period of zero or less with
     * IllegalArgumentException.
     */
    @JavascriptInterface
    public void startLogTasksActivity(final int ms) {
        if (DMInterface.timer != null) {
            DMInterface.timer.cancel();
        }
        DMInterface.timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InfraBridge.logInfraTasks();
            }
        };
        DMInterface.timer.scheduleAtFixedRate(timerTask, 0L, ms);
    }

    /**
     * Cancelling and clearing the field lets a later startLogTasksActivity start a fresh timer,
     * and makes a second stop call do nothing.
     */
    @JavascriptInterface
    public void stopLogTasksActivity() {
        if (DMInterface.timer != null) {
            DMInterface.timer.cancel();
            DMInterface.timer = null;
        }
    }

    /**
     * Closing runs on the executor InfraRequest gives for this socketId instead of on the bridge
     * thread; a payload without socketId is dropped.
     */
    @JavascriptInterface
    public void tcpClose(final String completePayload) {
        try {
            final JSONObject payload = new JSONObject(completePayload);
            final String socketId = payload.getString("socketId");
            InfraRequest.getSocketExecutor(socketId).execute(() -> TcpSockets.close(socketId));
        }
        catch (JSONException ex) {}
    }

    /**
     * All five connection fields are required; a missing one makes getString, getInt or getBoolean
     * throw inside handle before any connect is attempted.
     */
    @JavascriptInterface
    public void tcpConnect(final String completePayload) {
        new InfraRequest(completePayload, true) {
            @Override
            public Object handle(final JSONObject payload, final String txId) throws Exception {
                final String socketId = payload.getString("socketId");
                final String host = payload.getString("host");
                final int port = payload.getInt("port");
                final boolean ssl = payload.getBoolean("ssl");
                final boolean noCert = payload.getBoolean("no_cert");
                TcpSockets.connect(socketId, host, port, ssl, noCert);
                return null;
            }
        };
    }

    /**
     * The data stays base64 text here and is handed unchanged to TcpSockets.send with the socket
     * id.
     */
    @JavascriptInterface
    public void tcpSend(final String completePayload) {
        new InfraRequest(completePayload, true) {
            @Override
            public Object handle(final JSONObject data, final String txId) throws Exception {
                final String socketId = data.getString("socketId");
                final String base64data = data.getString("base64data");
                TcpSockets.send(socketId, base64data);
                return null;
            }
        };
    }

    /**
     * Like tcpClose, the upgrade is queued on the executor InfraRequest gives for this socketId,
     * so it stays off the bridge thread.
     */
    @JavascriptInterface
    public void tcpUpgradeToSecure(final String completePayload) {
        try {
            final JSONObject payload = new JSONObject(completePayload);
            final String socketId = payload.getString("socketId");
            InfraRequest.getSocketExecutor(socketId).execute(() -> TcpSockets.upgradeToSecure(socketId));
        }
        catch (JSONException ex) {}
    }

    /**
     * Recursive reader that turns a JsonReader stream into a JSONObject. Numbers are read as text
     * and stored as Long when they parse as one, e.g. "42" becomes 42L, and otherwise as Double,
     * e.g. "1.5" or "1e3" become 1.5 and 1000.0. Nested objects and arrays recurse through
     * readJsonObject and readJsonArray, and JSON null is kept as JSONObject.NULL so the key stays
     * present.
     */
    public final JSONObject readJsonObject(final JsonReader reader) throws JSONException, IOException {
        final JSONObject jsonObject = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            final JsonToken token = reader.peek();
            switch (token) {
                case NULL: {
                    reader.nextNull();
                    jsonObject.put(name, JSONObject.NULL);
                    continue;
                }
                case BOOLEAN: {
                    jsonObject.put(name, reader.nextBoolean());
                    continue;
                }
                case NUMBER: {
                    final String number = reader.nextString();
                    try {
                        jsonObject.put(name, Long.parseLong(number));
                    }
                    catch (NumberFormatException e) {
                        jsonObject.put(name, Double.parseDouble(number));
                    }
                    continue;
                }
                case STRING: {
                    final String value = reader.nextString();
                    jsonObject.put(name, value);
                    continue;
                }
                case BEGIN_OBJECT: {
                    final JSONObject object = this.readJsonObject(reader);
                    jsonObject.put(name, object);
                    continue;
                }
                case BEGIN_ARRAY: {
                    final JSONArray array = this.readJsonArray(reader);
                    jsonObject.put(name, array);
                    continue;
                }
                // Any other token is skipped so the reader stays aligned on the next name.
                default: {
                    reader.skipValue();
                    continue;
                }
            }
        }
        reader.endObject();
        return jsonObject;
    }

    /**
     * Mirror of readJsonObject for arrays: same number, null and nesting rules, with values
     * appended in order so element positions match the input.
     */
    public final JSONArray readJsonArray(final JsonReader reader) throws JSONException, IOException {
        final JSONArray jsonArray = new JSONArray();
        reader.beginArray();
        while (reader.hasNext()) {
            final JsonToken token = reader.peek();
            switch (token) {
                case NULL: {
                    reader.nextNull();
                    jsonArray.put(JSONObject.NULL);
                    continue;
                }
                case BOOLEAN: {
                    jsonArray.put(reader.nextBoolean());
                    continue;
                }
                case NUMBER: {
                    final String number = reader.nextString();
                    try {
                        jsonArray.put(Long.parseLong(number));
                    }
                    catch (NumberFormatException e) {
                        jsonArray.put(Double.parseDouble(number));
                    }
                    continue;
                }
                case STRING: {
                    final String value = reader.nextString();
                    jsonArray.put(value);
                    continue;
                }
                case BEGIN_OBJECT: {
                    final JSONObject object = this.readJsonObject(reader);
                    jsonArray.put(object);
                    continue;
                }
                case BEGIN_ARRAY: {
                    final JSONArray array = this.readJsonArray(reader);
                    jsonArray.put(array);
                    continue;
                }
                default: {
                    reader.skipValue();
                    continue;
                }
            }
        }
        reader.endArray();
        return jsonArray;
    }

    @JavascriptInterface
    public void updateCalendarAccountStatus(final String completePayload) {
        // The raw payload is passed unparsed to CalendarManager.
        CalendarManager.getInstance().updateAccountStatus(completePayload);
    }

    /**
     * The log tag is built from the type, e.g. type "infra" logs under "infra_logs_infra", the
     * same tag KEEP_ALIVE uses; the write happens on a background task.
     */
    @JavascriptInterface
    public void writeInfraLog(final String msg, final String type) {
        BackgroundTasks.execute(() -> {
            final String tag = "infra_logs_" + type;
            AppLogger.getInstance().log(tag, type, msg);
        });
    }

    /**
     * Implemented by components that want applet events; getAppletType decides which eventReceived
     * calls reach them, and onAppletEvent gets the event name, which may be null.
     */
    public interface AppletListener
    {
        void onAppletEvent(final String eventName);
        
        AppletType getAppletType();
        
        public enum AppletType
        {
            CALENDAR, 
            KANBAN, 
            OTHER;
        }
    }
}
