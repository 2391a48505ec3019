package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.infra.models.InfraMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries out mail actions through the engine bridge and the account's store, and tells the user and
 * the listeners of what the engine reports.
 */
public class MessagingController {
    public static final int NEW_MAIL_NOTIFICATION = 1;
    public static final int SEND_FAILED_NOTIFICATION = 2;

    private static MessagingController instance;

    public final Context context;
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

    private MessagingController(Context context) {
        this.context = context;
    }

    public static synchronized MessagingController getInstance(Context context) {
        if (instance == null) {
            instance = new MessagingController(context.getApplicationContext());
        }
        return instance;
    }

    public List<ActionListener> getListeners() {
        return listeners;
    }

    /**
     * Hands the listener the account's folders; with remote, first asks the engine to sync them, which
     * sends the new list to all listeners.
     */
    public void refreshFolders(Account2 account, boolean remote, ActionListener listener) {
        if (remote) {
            InfraBridge.syncFolderList(account.getUuid());
        }
        if (listener != null) {
            listener.onFolders(account, account.getCachedFolders());
        }
    }

    /**
     * Sends text as a quick reply to the message: the engine begins a reply to its conversation, takes
     * the text as its content and sends it. Runs on the app's pool, as the engine's answer is waited for.
     */
    public void setMessageFlagInternal(final Account2 account, final MessageBase message, final String text,
                                       boolean isImail, boolean quick) {
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                InfraMessage draft = InfraBridge.beginComposition(account.getUuid(), message.getUid(),
                        MessageCompose.ComposeAction.REPLY, false, false);
                if (draft != null) {
                    InfraBridge.setDraftContent(draft.id, text);
                    InfraBridge.composeSendDraft(draft.id);
                }
            }
        });
    }

    public void logUi(String uiContextId, String format, Object[] args) {
        AppLogger.getInstance().log("APP_LOGGER", "UI " + uiContextId, String.format(format, args));
    }

    public static class SyncOptions {
        public boolean notify;
    }

    /**
     * A new message arrived: the user is notified of it, as it is known to the store.
     */
    public static void onNewMessage(Account2 account, String messageId) {
        try {
            Message2 message = account.getLocalStore().getThread(MessageIdCodec.INSTANCE.decode(messageId));
            SyncOptions options = new SyncOptions();
            options.notify = true;
            getInstance(AppHolder.getContext()).notifyAccountNewMail(AppHolder.getContext(), account,
                    (LocalFolderStore.LocalMessage) message, 0, false, options, true);
        } catch (TaskException e) {
            Logger.error(e);
        }
    }

    /**
     * Shows the message (its sender and subject) in the account's new-mail notification, with the
     * account's unread count; when updating, without alerting again.
     */
    public void notifyAccountNewMail(Context context, Account2 account, LocalFolderStore.LocalMessage message,
                                     int unreadCount, boolean update, SyncOptions options, boolean canNotify) {
        if (!options.notify || !canNotify || !account.isNotifyNewMail()) {
            return;
        }
        if (!account.hasNotificationChannel()) {
            AccountNotifier.getInstance().notifyAccount(context, account);
        }
        Recipient from = message.getFrom();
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
        NotificationManagerCompat.from(context).notify(account.getUuid(), NEW_MAIL_NOTIFICATION, builder.build());
    }

    /**
     * Tells the user a message of the account could not be sent, and whether the engine tries again.
     */
    public void handleSendFailure(Account2 account, String error, boolean permanent) {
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
        NotificationManagerCompat.from(context).notify(account.getUuid(), SEND_FAILED_NOTIFICATION, builder.build());
    }
}
