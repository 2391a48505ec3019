/*
 * Sets a one-shot alarm whose broadcast carries a reminder's channel, color and texts back to this
 * receiver. onReceive builds the notification from those extras alone; nothing is looked up again
 * when the alarm fires.
 */
package com.belroria.blue.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import unnamed.ReminderHelper;

/**
 * Shows a message's reminder at the time the engine set for it.
 */
public class ScheduleSendAlarmReceiver extends BroadcastReceiver {

    /**
     * time is wall-clock milliseconds and is unboxed for AlarmManager, so it must not be null;
     * messageId must not be null either, because its hash is taken.
     */
    public static void scheduleReminder(Long time, ReminderHelper.Settings settings, String subject, String extraText,
                                        String messageId, String accountUuid, Context context) {
        Intent intent = new Intent(context, ScheduleSendAlarmReceiver.class)
                .putExtra("channelId", settings.channelId).putExtra("color", settings.color)
                .putExtra("subject", subject).putExtra("text", extraText)
                .putExtra("messageId", messageId).putExtra("accountUuid", accountUuid);
        // Extras do not count when PendingIntents are matched, so messageId.hashCode() as the
        // request code keeps each message's alarm apart. A second call for the same message
        // replaces its alarm and carries the new extras.
        PendingIntent pending = PendingIntent.getBroadcast(context, messageId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, intent.getStringExtra("channelId"))
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setColor(intent.getIntExtra("color", 0))
                .setContentTitle(intent.getStringExtra("subject"))
                .setContentText(intent.getStringExtra("text"))
                .setAutoCancel(true);
        // The tag is messageId and the id is 0, so a later reminder for the same message replaces
        // the one shown; auto-cancel removes it when tapped.
        NotificationManagerCompat.from(context).notify(intent.getStringExtra("messageId"), 0, builder.build());
    }
}
