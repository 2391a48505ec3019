/*
 * Posts the app-level notices on the "app_notices" channel through one shared instance. It uses
 * NotificationHelper's builder, so the channel exists on Android 8 and later. Titles come from
 * Localizer by key, with a string resource passed alongside.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.belroria.blue.R;
import com.belroria.blue.activity.Accounts;

/**
 * The app's own notices to the user, beside each account's mail.
 */
public class Notifier {
    public static final String CHANNEL_ID = "app_notices";
    /**
     * Notification ids; a new notice with the same id and tag replaces the one showing.
     */
    public static final int NO_ACCOUNTS_NOTIFICATION = 3;
    public static final int NO_CONNECTION_NOTIFICATION = 4;

    private static final Notifier instance = new Notifier();

    public static Notifier getInstance() {
        return instance;
    }

    /**
     * Mail was to be checked, but no account is set up (or enabled): a tap opens the accounts.
     */
    public void notifyNoAccounts(Context context) {
        Localizer localizer = Localizer.getInstance();
        NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(context, CHANNEL_ID);
        // Tapping opens the accounts screen, and auto cancel dismisses the notice.
        builder.setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(localizer.getString("notification_no_accounts", R.string.notification_no_accounts))
                .setContentIntent(AppHelper.pendingActivity(context, 0, new Intent(context, Accounts.class), 0))
                .setAutoCancel(true);
        // Always id 3 with no tag, so only one such notice is shown at a time.
        NotificationManagerCompat.from(context).notify(NO_ACCOUNTS_NOTIFICATION, builder.build());
    }

    /**
     * The account has no connection: its mail is not current until the device is online again.
     */
    public void notifyNoConnection(Context context, Account account) {
        NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(context, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(Localizer.getInstance().getString("notification_no_connection", R.string.notification_no_connection))
                .setContentText(account.getEmail())
                .setAutoCancel(true);
        // Tagged with the account's uuid, so each account has its own notice and a repeat for the
        // same account replaces it.
        NotificationManagerCompat.from(context).notify(account.getUuid(), NO_CONNECTION_NOTIFICATION, builder.build());
    }
}
