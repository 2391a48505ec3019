package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Each account's notifications go to a channel of its own, named after the account.
 */
public class AccountNotifier {
    private static final AccountNotifier instance = new AccountNotifier();

    public static AccountNotifier getInstance() {
        return instance;
    }

    public static String channelId(Account account) {
        return "account_" + account.getUuid();
    }

    public void notifyAccount(Context context, Account account) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = TextUtils.isEmpty(account.getDescription()) ? account.getEmail() : account.getDescription();
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId(account), String.valueOf(name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
