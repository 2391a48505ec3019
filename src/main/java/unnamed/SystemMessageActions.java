/*
 * Factories build an Action from a key and a label. The with helpers set its tap behaviour on that
 * same object and return it, so calls can be nested. SystemMessageNotifier turns each action into
 * a pending intent from its key, its intent and its snooze length.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.belroria.blue.activity.Accounts;

/**
 * What a tap on a system message, or on one of its buttons, does.
 */
public class SystemMessageActions {

    public static class Action {
        /**
         * The notifier builds each pending intent's request code from this key's hash.
         */
        public final String key;
        public final String text;
        /** The screen the tap opens, null for none. */
        public Intent intent;
        /** Above 0: the tap puts the message away for this many milliseconds. */
        public long snoozeMs;

        /**
         * Package-private, so code outside the package gets actions only through these factories.
         */
        Action(String key, String text) {
            this.key = key;
            this.text = text;
        }
    }

    /**
     * A tap on the message itself opens the app.
     */
    public static Action createContent(String key, int subtype, String subject, String text, String buttonText,
                                       boolean persistent, String owner, String messageId) {
        Action action = new Action(key, subject);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
        action.intent = new Intent(AppHolder.getContext(), Accounts.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return action;
    }

    public static Action createMainButton(String key, int subtype, String subject, String text, String type,
                                          String buttonText, boolean persistent, String owner, String messageId) {
        // A button starts with only its label; until a with helper adds an intent or a snooze, the
        // notifier gives it no pending intent.
        return new Action(key, buttonText);
    }

    public static Action createSecondaryButton(String key, int subtype, String subject, String text, String type,
                                               String buttonText, boolean persistent, String owner, String messageId) {
        return new Action(key, buttonText);
    }

    public static Action createThirdButton(String key, int subtype, String subject, String text, String type,
                                           String buttonText, boolean persistent, String owner, String messageId) {
        return new Action(key, buttonText);
    }

    public static Action withLink(String url, Action action) {
        // Replaces any intent set before, so the last helper applied wins.
        action.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return action;
    }

    /**
     * A link whose message stays after it is opened (as a button's always does).
     */
    public static Action withLingerLink(String url, Action action) {
        return withLink(url, action);
    }

    public static Action withSnooze(long snoozeMs, Action action) {
        // At 0 or below the notifier ignores it and uses the intent; above 0 the snooze wins over
        // any intent.
        action.snoozeMs = snoozeMs;
        return action;
    }

    /**
     * Opens the system's list where the app can be let out of doze.
     */
    public static Action withDoze(Action action) {
        action.intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return action;
    }
}
