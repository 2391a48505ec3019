/*
 * Receives alarm broadcasts for two jobs: sending a scheduled draft, and posting a notification
 * when a snoozed message or calendar item comes due. schedule builds the broadcast with the
 * message's details and sets an RTC_WAKEUP alarm for it. onReceive sends intents that carry a
 * draftId to sendScheduledDraft and otherwise builds and posts the notification. Both paths store
 * a partial wake lock in the wakeLock field and release it from a new thread started once the main
 * work returns.
 */
package com.belroria.blue.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;

import unnamed.Account;
import unnamed.AccountNotifier;
import unnamed.AppHelper;
import unnamed.InfraBridge;
import unnamed.LocalFolderStore;
import unnamed.Localizer;
import unnamed.NotificationHelper;
import unnamed.Recipient;
import unnamed.WakeLockManager;

public class SnoozeAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = SnoozeAlarmReceiver.class.getSimpleName();
    /**
     * Shared between the acquire in a receive path and the release on the helper thread. Each
     * receive that passes its time check overwrites it.
     */
    public WakeLockManager.Lock wakeLock;

    /**
     * The lock is not reference-counted, so one release frees it, and the timeout ends it if no
     * release comes.
     */
    public WakeLockManager.Lock acquireWakeLock(Context context) {
        WakeLockManager wakeLockMgr = WakeLockManager.getInstance(context);
        WakeLockManager.Lock wakeLock = wakeLockMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Blue SnoozeAlarmReceiver.onReceive");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(Blue.MANUAL_WAKE_LOCK_TIMEOUT);
        return wakeLock;
    }

    public void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    public final void sendScheduledDraft(Context context, Intent intent) {
        long snoozeTime = intent.getLongExtra("snoozeTime", 0);
        String draftId = intent.getStringExtra("draftId");
        // Only positive times below 999999999960000 go ahead. A missing "snoozeTime" reads as 0
        // and skips the send, and no wake lock is taken.
        if (snoozeTime < 999999999960000L && snoozeTime > 0) {
            wakeLock = acquireWakeLock(context);

            InfraBridge.composeSendDraft(draftId);

            // The release thread starts only after composeSendDraft returns, so the lock covers
            // that call and is freed right after.
            Thread monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    releaseWakeLock();
                }
            });
            monitorThread.start();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String draftId = intent.getStringExtra("draftId");
        // Only whether draftId is null is checked. Any non-null value routes to the draft path and
        // skips the notification entirely.
        if (draftId != null) {
            sendScheduledDraft(context, intent);
            return;
        }
        long snoozeTime = intent.getLongExtra("snoozeTime", 0);
        // Uses the same time range check as the draft path, so notifications with no time or
        // out-of-range times are never posted.
        if (snoozeTime < 999999999960000L && snoozeTime > 0) {
            wakeLock = acquireWakeLock(context);

            String schedule = intent.getStringExtra("SCHEDULE_TYPE");
            String notificationChannel = intent.getStringExtra("CHANNEL_ID_EXTRA");
            String messageUid = intent.getStringExtra("LOCAL_MESSAGE_ID_EXTRA");
            String accountId = intent.getStringExtra("ACCOUNT_ID_EXTRA");
            String folderId = intent.getStringExtra("FOLDER_EXTRA");

            Bitmap bitmap = intent.getParcelableExtra("BITMAP_EXTRA");

            String participantsText = intent.getStringExtra("PARTICIPANTS_EXTRA");
            String subject = intent.getStringExtra("SUBJECT_EXTRA");
            String prefix = Localizer.getInstance().getString("deferred_overdue", R.string.deferred_overdue);
            String title;
            String body;
            // For "calendar", the subject is the title, the time string is the body and the app
            // logo replaces the bitmap. Otherwise the title is the localized prefix plus ": " plus
            // the participants, for example the prefix followed by ": Ann" for participant "Ann",
            // and the subject is the body.
            if ("calendar".equals(schedule)) {
                body = intent.getStringExtra("TIME_STRING_EXTRA");
                title = subject;
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.aaa_bluelogo_notify_email_small);
            } else {
                title = prefix + ": " + participantsText;
                body = subject;
            }

            Context contextApp = context;

            Intent intentOpen = MessageList.createSnoozeIntent(context, messageUid, accountId,
                    folderId, snoozeTime);
            // Request code 0 and FLAG_UPDATE_CURRENT mean each new notification's tap intent
            // replaces the extras of the earlier pending intent that matches it.
            PendingIntent pending = AppHelper.pendingActivity(context, 0,
                    intentOpen,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The id is fixed, so a new snooze notification replaces one still shown under that id
            // rather than appearing beside it.
            int notification_id = 123;
            NotificationHelper.NotificationBuilder notifBuilder =
                    new NotificationHelper.NotificationBuilder(contextApp, notificationChannel);

            notifBuilder.setSmallIcon(R.drawable.icon);
            notifBuilder.setLargeIcon(bitmap);
            notifBuilder.setContentTitle(title);
            notifBuilder.setContentText(body); 
            notifBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notifBuilder.setContentIntent(pending);
            notifBuilder.setAutoCancel(true);

            Notification notification = notifBuilder.build();
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notification_id, notification);

            // The notification is posted before this thread starts, so the lock covers building
            // and posting it.
            Thread monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    releaseWakeLock();
                }
            });
            monitorThread.start();
        }
    }

    /**
     * Sets the alarm that tells of the snoozed message, by its sender and subject on the account's
     * channel, when its time comes.
     */
    public static void schedule(long time, Account account, LocalFolderStore.LocalMessage message, Context context) {
        // Only the first sender is used, and null when there is none. The participants text then
        // falls back from display name to address to null.
        Recipient from = message.getFrom().length > 0 ? message.getFrom()[0] : null;
        Intent intent = new Intent(context, SnoozeAlarmReceiver.class).putExtra("snoozeTime", time)
                .putExtra("CHANNEL_ID_EXTRA", AccountNotifier.channelId(account))
                .putExtra("LOCAL_MESSAGE_ID_EXTRA", message.getUid()).putExtra("ACCOUNT_ID_EXTRA", account.getUuid())
                .putExtra("FOLDER_EXTRA", message.folder == null ? account.getInboxFolderName() : message.folder.getName())
                .putExtra("PARTICIPANTS_EXTRA", from == null ? null : from.getDisplayName() != null ? from.getDisplayName() : from.getAddress())
                .putExtra("SUBJECT_EXTRA", message.getSubject());
        // The request code is the alarm time cast to int, which keeps its low 32 bits, so times
        // that differ by exactly 4294967296 ms share a code. Equal times share one pending intent,
        // whose extras FLAG_UPDATE_CURRENT overwrites, and setting the alarm again replaces the
        // earlier one.
        PendingIntent pending = AppHelper.getBroadcast(context, (int) time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pending);
    }
}
