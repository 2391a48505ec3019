/*
 * show builds one notification from a subject, a text and up to three button actions. It posts it
 * with the message key as tag and a fixed id, so showing the same key again replaces it and cancel
 * removes it. Each tap becomes a pending intent: a snoozing action broadcasts to SnoozeReceiver,
 * and any other opens its intent. SnoozeReceiver takes the message down and sets an alarm that
 * brings the same notification back.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.belroria.blue.R;

/**
 * Shows the system messages the app is sent, each under its key, with up to three buttons.
 */
public class SystemMessageNotifier {
    public static final String CHANNEL_ID = "system_messages";
    /**
     * Every message uses this one id, and the key as tag tells them apart.
     */
    public static final int NOTIFICATION_ID = 5;

    private static final SystemMessageNotifier instance = new SystemMessageNotifier();

    public static SystemMessageNotifier getInstance() {
        return instance;
    }

    public void cancel(String key) {
        NotificationManagerCompat.from(AppHolder.getContext()).cancel(key, NOTIFICATION_ID);
    }

    /**
     * A persistent message can't be swiped away; with a ttl (ms) above 0 it goes by itself then.
     * A button's colour colours its text.
     */
    public void show(String key, String text, String subject, String mainButtonText, String secondaryButtonText,
                     String thirdButtonText, int subtype, boolean persistent, SystemMessageActions.Action content,
                     SystemMessageActions.Action mainAction, SystemMessageActions.Action secondaryAction,
                     SystemMessageActions.Action thirdAction, int mainColor, int secondaryColor, int thirdColor,
                     long ttl, long time) {
        Context context = AppHolder.getContext();
        // content must not be null, since pendingIntent reads its key; if it has neither an intent
        // nor a snooze, the body gets no tap action.
        NotificationCompat.Builder builder = new NotificationHelper.NotificationBuilder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(subject)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setWhen(time)
                .setShowWhen(true)
                .setOngoing(persistent)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent(context, content, 0));
        // A ttl of 0 or below sets no timeout.
        if (ttl > 0) {
            builder.setTimeoutAfter(ttl);
        }
        // Content uses request code 0 and the buttons 1 to 3, so the four pending intents of one
        // message never share a code.
        addButton(context, builder, mainAction, mainColor, 1);
        addButton(context, builder, secondaryAction, secondaryColor, 2);
        addButton(context, builder, thirdAction, thirdColor, 3);
        NotificationManagerCompat.from(context).notify(key, NOTIFICATION_ID, builder.build());
    }

    private static void addButton(Context context, NotificationCompat.Builder builder, SystemMessageActions.Action action,
                                  int color, int requestCode) {
        if (action == null) {
            return;
        }
        CharSequence label = action.text;
        // Colour 0 means no colour; the span covers the whole label.
        if (color != 0 && label != null) {
            SpannableString colored = new SpannableString(label);
            colored.setSpan(new ForegroundColorSpan(color), 0, colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            label = colored;
        }
        builder.addAction(0, label, pendingIntent(context, action, requestCode));
    }

    private static PendingIntent pendingIntent(Context context, SystemMessageActions.Action action, int requestCode) {
        // Pending intents that differ only in extras count as one, so distinct codes keep
        // FLAG_UPDATE_CURRENT from overwriting another tap's intent. A key hashing to 10 gives 40
        // for the content and 41 to 43 for the buttons. The product wraps on overflow.
        int code = action.key.hashCode() * 4 + requestCode;
        if (action.snoozeMs > 0) {
            // Snooze is checked first, so an action with both a snooze and an intent only snoozes.
            Intent snooze = new Intent(context, SnoozeReceiver.class).putExtra("key", action.key)
                    .putExtra("snooze", action.snoozeMs);
            return AppHelper.getBroadcast(context, code, snooze, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return action.intent == null ? null
                : AppHelper.pendingActivity(context, code, action.intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A snooze button puts its message away and shows it again when the snooze is over.
     */
    public static class SnoozeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two broadcasts arrive here: the button's, with the key and snooze length, and the
            // alarm's, which also carries the notification to show again.
            String key = intent.getStringExtra("key");
            Notification again = intent.getParcelableExtra("notification");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (again != null) {
                manager.notify(key, NOTIFICATION_ID, again);
                return;
            }
            // If the message is no longer shown under this key and id, no alarm is set. The alarm
            // fires the snooze length from now, or at once if that extra is missing. Its request
            // code is the key's hash, so a later snooze of the same key replaces the earlier
            // alarm.
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                if (key.equals(shown.getTag()) && shown.getId() == NOTIFICATION_ID) {
                    manager.cancel(key, NOTIFICATION_ID);
                    Intent later = new Intent(context, SnoozeReceiver.class).putExtra("key", key)
                            .putExtra("notification", shown.getNotification());
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + intent.getLongExtra("snooze", 0),
                            AppHelper.getBroadcast(context, key.hashCode(), later, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }
    }
}
