/*
 * One shared instance that gives, for an account, the notification channel id and colour of its
 * reminders.
 */
package unnamed;

/**
 * How an account's reminders are shown.
 */
public class ReminderHelper {
    private static final ReminderHelper instance = new ReminderHelper();

    public static ReminderHelper getInstance() {
        return instance;
    }

    public Settings getSettings(Account account) {
        // AccountNotifier is called for the account, with the app context, before the settings are
        // returned.
        AccountNotifier.getInstance().notifyAccount(AppHolder.getContext(), account);
        // The channel id comes from AccountNotifier; the colour is the account's own.
        return new Settings(AccountNotifier.channelId(account), account.getColor());
    }

    public static class Settings {
        public final String channelId;
        public final int color;

        public Settings(String channelId, int color) {
            this.channelId = channelId;
            this.color = color;
        }
    }
}
