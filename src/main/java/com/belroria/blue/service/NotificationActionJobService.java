/*
 * Carries notification actions to a background JobScheduler job and carries them out. scheduleJob,
 * on Android 8 and later, turns MessageReference extras into parcel bytes, wraps the intent in a
 * JobWorkItem and enqueues it under a fixed job id. onStartJob drains the queued items on a new
 * thread and passes each intent through dispatchIntent to processAction. processAction rebuilds
 * the message list, then branches on the action string. It handles cancel, system open and dismiss
 * tracking, and per-account actions that mark, delete, archive, reply or launch screens, mostly
 * through controller.executeTask.
 */
package com.belroria.blue.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.InfraUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.Account;
import unnamed.Analytics;
import unnamed.Folder;
import unnamed.LocalFolderStore;
import unnamed.Message;
import unnamed.MessageCache;
import unnamed.MessageFlag;
import unnamed.MessagingController;
import unnamed.Recipients;

public class NotificationActionJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        // Returning true below tells the system the work goes on in this thread, which must call
        // jobFinished itself. The loop stops when dequeueWork returns null. An exception from any
        // item ends the loop for this run, and because the catch is empty, jobFinished is still
        // reached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        JobWorkItem jobWorkItem = params.dequeueWork();
                        if (jobWorkItem == null) {
                            break;
                        }
                        Intent intent = jobWorkItem.getIntent();
                        if (intent != null) {
                            dispatchIntent(NotificationActionJobService.this, intent);
                        }
                    }
                } catch (Exception e) {
                }
                // needsReschedule is false, so this run is not rescheduled, whatever happened in
                // the loop.
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the system not to reschedule the job when it stops it early.
        return false;
    }

    /**
     * Only forwards to processAction, which does all the work on the calling thread.
     */
    public static void dispatchIntent(final NotificationActionJobService jobService, final Intent intent) {
        jobService.processAction(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void scheduleJob(Intent intent, final Context context) {
        // Work items of a job need Android 8; below it the intent is dropped and no action runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // flatten MessageReference objects into bytes if present
        {
            // Each reference is written to its own Parcel and marshalled, so "messages_bytes"
            // holds one byte array per reference in the original order. The parcelable extra is
            // removed so that only the byte form is carried.
            ArrayList<MessageReference> messages = intent.getParcelableArrayListExtra("messages");
            if (messages != null) {
                ArrayList<byte[]> messages_bytes = new ArrayList<>();
                for (MessageReference msg : messages) {
                    Parcel p = Parcel.obtain();
                    msg.writeToParcel(p, 0);
                    // The bytes are copied out by marshall before recycle returns the Parcel to
                    // the pool.
                    byte[] bytes = p.marshall();
                    p.recycle();
                    messages_bytes.add(bytes);
                }
                intent.putExtra("messages_bytes", messages_bytes);
                intent.removeExtra("messages");
            }
        }
        {
            // The single pressed message gets the same treatment under "message_bytes", and
            // processAction decodes it with MessageReference.CREATOR.
            MessageReference message = intent.getParcelableExtra("message");
            if (message != null) {
                Parcel p = Parcel.obtain();
                message.writeToParcel(p, 0);
                byte[] bytes = p.marshall();
                p.recycle();
                intent.putExtra("message_bytes", bytes);
                intent.removeExtra("message");
            }
        }
        ComponentName serviceComponent = new ComponentName(context, NotificationActionJobService.class);
        // Every call uses the same job id. Work enqueued while that job is pending or running
        // joins its queue. Minimum latency and override deadline are both 1 ms, so the job runs
        // almost at once.
        final JobInfo.Builder builder = new JobInfo.Builder(7898, serviceComponent);
        builder.setMinimumLatency(1);
        builder.setOverrideDeadline(1);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        JobWorkItem jobWorkItem = new JobWorkItem(intent);
        // With no JobScheduler service, the work item is dropped silently.
        if (jobScheduler != null) {
            jobScheduler.enqueue(builder.build(), jobWorkItem);
        }
    }
    
    /**
     * Resolves the message references and carries out one action. The whole body is inside one
     * try. Any exception is passed to Analytics.logException and the rest of the action is
     * abandoned, including the notification removal and tracking at the end.
     */
    public final void processAction(Intent intent) {
        if (Blue.DEBUG) {
        }
        if (intent == null) {
            return;
        }
        try {
            BluePreferences preferences = BluePreferences.getPreferences(this);
            final MessagingController controller = MessagingController.getInstance(getApplication());
            
            final String action = intent.getAction();

            List<MessageReference> allReferences = null;
            // use all references cached for the account
            if (intent.hasExtra("use_all_refs")) {
                Account account = preferences.getAccount(intent.getStringExtra("account"));
                MessageCache cache = controller.getMessageCache(account, 0);

                if (cache != null) {
                    allReferences = cache.getReferences();
                } else {
                    allReferences = new ArrayList<MessageReference>();
                }
            } else {
                // get list of messages directly
                allReferences = intent.getParcelableArrayListExtra("messages");
                if (allReferences == null) {
                    ArrayList<byte[]> messages_bytes = (ArrayList<byte[]>)intent.getSerializableExtra("messages_bytes");
                    if (messages_bytes != null) {
                        allReferences = new ArrayList<MessageReference>();
                        for (byte[] bytes : messages_bytes) {
                            Parcel p = Parcel.obtain();
                            p.unmarshall(bytes, 0, bytes.length);
                            // unmarshall leaves the read position at the end of the data, so it is
                            // reset to 0 before createFromParcel reads.
                            p.setDataPosition(0);
                            MessageReference message = MessageReference.CREATOR.createFromParcel(p);
                            p.recycle();
                            allReferences.add(message);
                        }
                    }
                }
            }
            // get message
            // note: a message sent as bytes is also put first in the list
            MessageReference pressedMessage;
            {
                // A pressed message that arrives as a Parcelable is not added to the list. Only
                // the decoded byte form is inserted at index 0. For example, list [A, B] with
                // byte-form message M becomes [M, A, B], and notificationCount is 3.
                MessageReference message = intent.getParcelableExtra("message");
                if (message == null) {
                    byte[] message_bytes = (byte[])intent.getSerializableExtra("message_bytes");
                    if (message_bytes != null) {
                        Parcel p = Parcel.obtain();
                        p.unmarshall(message_bytes, 0, message_bytes.length);
                        p.setDataPosition(0);
                        message = MessageReference.CREATOR.createFromParcel(p);
                        p.recycle();
                        if (allReferences == null) {
                            allReferences = new ArrayList<MessageReference>();
                        }
                        allReferences.add(0, message);
                    }
                }
                pressedMessage = message;
            }
            final List<MessageReference> messages = allReferences;
            final MessageReference sourceMessage = pressedMessage;
            // notificationCount stays 0 when no list was found.
            int notificationCount = 0;
            if (messages != null) {
                notificationCount = messages.size();
            }
            if ("com.belroria.blue.service.NotificationActionService.CANCEL_SEND_NOTIF_ACTION".equals(action)) {
                // A missing account_number reads as -1 and cancels nothing. Only values of 0 and
                // above reach cancelNotificationById.
                int accountNumber = intent.getIntExtra("account_number", -1);
                if (accountNumber > -1) {
                    controller.cancelNotificationById(accountNumber);
                }
            } else if ("com.belroria.blue.service.NotificationActionService.SYSTEM_NOTIF_OPEN_ACTION".equals(action)) {
                // CLEAR_TOP with SINGLE_TOP brings an existing MessageList forward instead of
                // stacking a new one, and NEW_TASK is needed to start it from a service.
                Intent openIntent = new Intent(this, MessageList.class);
                openIntent.setAction(Intent.ACTION_MAIN);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openIntent.putExtra("extra_force_showing_whats_new", true);
                startActivity(openIntent);
                // notification_id defaults to 0 when absent. The same id is stored as all three
                // comeback ids, then saved through Blue.save, and commit writes it synchronously.
                int comebackId = intent.getIntExtra("notification_id", 0);
                Analytics.trackNotificationOpen(comebackId, intent.getStringExtra("notification_batch_id"));
                Blue.setGcmComebackId(comebackId);
                Blue.setGcmComebackIdAccountAdd(comebackId);
                Blue.setGcmComebackIdSignupSuccess(comebackId);
                SharedPreferences.Editor editor = BluePreferences.getPreferences(this).getSharedPreferences().edit();
                Blue.save(editor);
                editor.commit();
            } else if ("com.belroria.blue.service.NotificationActionService.SYSTEM_NOTIF_DISMISS_ACTION".equals(action)) {
                // Dismiss records the same comeback ids and saves them like open does, but starts
                // no activity.
                int comebackId = intent.getIntExtra("notification_id", 0);
                Analytics.trackNotificationDismiss(comebackId,
                        intent.getStringExtra("notification_batch_id"));
                Blue.setGcmComebackId(comebackId);
                Blue.setGcmComebackIdAccountAdd(comebackId);
                Blue.setGcmComebackIdSignupSuccess(comebackId);
                SharedPreferences.Editor editor = BluePreferences.getPreferences(this).getSharedPreferences().edit();
                Blue.save(editor);
                editor.commit();
            } else { // handle custom actions within this app
                // Custom actions need an account. If it is null, no action runs, but tracking
                // below still reports with an empty actionName. The syncing flag is raised here
                // and lowered after tracking, only when the account is syncing.
                final Account account = preferences.getAccount(intent.getStringExtra("account"));
                if (account != null && account.isSyncing()) {
                    Analytics.setSyncing(true);
                }
                String actionName = "";
                long timeNow = Calendar.getInstance().getTimeInMillis();
                long comebackTime = intent.getLongExtra("notification_time", 0);
                String source;
                // Only the value 1 counts as "android_wear". Any other value, or a missing extra,
                // counts as "app".
                if (intent.getIntExtra("notification_source_v2", 0) == 1) {
                    source = "android_wear";
                } else {
                    source = "app";
                }
                
                if (account != null) {
                    if ("com.belroria.blue.service.NotificationActionService.QUICK_REPLY_ACTION".equals(action)) {
                        // The reply text is read from the RemoteInput results under
                        // "extra_voice_reply". actionName is set to quick_reply even when no text
                        // or no pressed message was present.
                        Bundle dataBundle = RemoteInput.getResultsFromIntent(intent);
                        if (dataBundle != null) {
                            CharSequence reply = dataBundle.getCharSequence("extra_voice_reply");
                            if (reply != null && sourceMessage != null) {
                                // perform quick reply message
                                controller.setMessageFlag(account, sourceMessage.getMessage(this), reply.toString());
                            }
                        }
                        actionName = "quick_reply";
                    } else if ("com.belroria.blue.service.NotificationActionService.READ_ALL_ACTION".equals(action)) {
                        actionName = "mark_read";
                        if (Blue.DEBUG) {
                        }
                        // Unlike delete, archive, done, later and reply, mark-read and star run
                        // synchronously on the job thread, one markAnswered call per reference
                        // with the SEEN flag set to true.
                        for (MessageReference message : messages) {
                            controller.markAnswered(account, message.folderName, message.uid, MessageFlag.SEEN, true);
                        }
                    } else if ("com.belroria.blue.service.NotificationActionService.STAR_ALL_ACTION".equals(action)) {
                        actionName = "star";
                        if (Blue.DEBUG) {
                        }
                        for (MessageReference message : messages) {
                            // Same loop as mark-read, but sets FLAGGED.
                            controller.markAnswered(account, message.folderName, message.uid, MessageFlag.FLAGGED, true);
                        }
                    } else if ("com.belroria.blue.service.NotificationActionService.DELETE_ALL_ACTION".equals(action)) {
                        actionName = "delete_all";
                        if (Blue.DEBUG) {
                        }
                        // One message reports "delete", and any other count keeps "delete_all".
                        if (messages.size() == 1) {
                            actionName = "delete";
                        }
                        controller.executeTask(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<Message> msgObjects = new ArrayList<Message>();
                                ArrayList<String> msgUids = new ArrayList<>(messages.size());
                                String fFolderServerId = "";
                                // References that resolve to a Message go to msgObjects. The rest
                                // contribute only their uid. fFolderServerId keeps the folder key
                                // of the last unresolved reference, so every uid is sent with that
                                // one folder.
                                for (MessageReference messageRef : messages) {
                                    Message message = messageRef.getMessage(NotificationActionJobService.this);
                                    if (message != null) {
                                        msgObjects.add(message);
                                    } else {
                                        msgUids.add(messageRef.uid);
                                        fFolderServerId =
                                                InfraUtils.getFolder(account, messageRef.folderName).getKey();
                                    }
                                }
                                // resolved messages are deleted as messages, the rest by uid
                                if (msgObjects.size() > 0) {
                                    controller.markAsRead(msgObjects, null);
                                }
                                if (msgUids.size() > 0) {
                                    String[] uids = msgUids.toArray(new String[0]);
                                    controller.deleteMessageIds(uids, fFolderServerId);
                                }
                                // Only the resolved messages are passed to tracking. References
                                // known only by uid are not counted.
                                Analytics.trackNotificationBatch("notification", msgObjects);
                            }
                        });
                    } else if ("com.belroria.blue.service.NotificationActionService.ARCHIVE_ALL_ACTION".equals(action)) {
                        actionName = "archive";
                        if (Blue.DEBUG) {
                        }
                        controller.executeTask(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<Message> msgObjects = new ArrayList<Message>();
                                // References that do not resolve to a Message are dropped. The
                                // rest go to refreshMessages with the inbox folder name and the
                                // account uuid.
                                for (MessageReference messageRef : messages) {
                                    Message message = messageRef.getMessage(NotificationActionJobService.this);
                                    if (message != null) {
                                        msgObjects.add(message);
                                    }
                                }
                                controller.refreshMessages(account, account.getInboxFolderName(), msgObjects,
                                        account.getUuid(), null);
                                Analytics.trackArchive(account, msgObjects, account.getInboxFolderName(),
                                        account.getUuid(), false);
                            }
                        });
                    } else if ("com.belroria.blue.service.NotificationActionService.DONE_ALL_ACTION".equals(action)) {
                        actionName = "done";
                        controller.executeTask(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<Message> msgObjects = new ArrayList<Message>();
                                // Resolves references as archive does and passes the found
                                // messages to dispatchFlagUpdates.
                                for (MessageReference messageRef : messages) {
                                    Message message = messageRef.getMessage(NotificationActionJobService.this);
                                    if (message != null) {
                                        msgObjects.add(message);
                                    }
                                }
                                controller.dispatchFlagUpdates(msgObjects);
                            }
                        });
                    } else if ("com.belroria.blue.service.NotificationActionService.LATER_ALL_ACTION".equals(action)) {
                        actionName = "later";
                        controller.executeTask(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<Message> msgObjects = new ArrayList<Message>();
                                for (MessageReference messageRef : messages) {
                                    Message message = messageRef.getMessage(NotificationActionJobService.this);
                                    if (message != null) {
                                        msgObjects.add(message);
                                    }
                                }
                                // The time is taken inside the task, so it is when the task runs,
                                // not when the action arrived.
                                long skinny_now = Calendar.getInstance().getTimeInMillis();
                                controller.onMessagesDeleted(msgObjects, skinny_now);
                            }
                        });
                    } else if ("com.belroria.blue.service.NotificationActionService.REPLY_ACTION".equals(action)
                            || "com.belroria.blue.service.NotificationActionService.REPLY_ALL_ACTION".equals(action)
                            || "com.belroria.blue.service.NotificationActionService.FORWARD_ACTION".equals(action)) {
                        // REPLY is the default, and only REPLY_ALL or FORWARD change it. The
                        // switch below maps the choice to the tracking name.
                        MessageCompose.ComposeAction composeAction = MessageCompose.ComposeAction.REPLY;
                        if ("com.belroria.blue.service.NotificationActionService.REPLY_ALL_ACTION".equals(action)) {
                            composeAction = MessageCompose.ComposeAction.REPLY_ALL;
                        } else if ("com.belroria.blue.service.NotificationActionService.FORWARD_ACTION".equals(action)) {
                            composeAction = MessageCompose.ComposeAction.FORWARD;
                        }
                        final MessageCompose.ComposeAction finalComposeAction = composeAction;
                        switch (finalComposeAction) {
                            case REPLY_ALL:
                                actionName = "reply_all";
                                break;
                            case FORWARD:
                                actionName = "forward";
                                break;
                            default:
                                actionName = "reply";
                                break;
                        }
                        if (Blue.DEBUG) {
                        }
                        controller.executeTask(new Runnable() {
                            @Override
                            public void run() {
                                // If the pressed message does not resolve, nothing is opened. The
                                // result is cast to LocalFolderStore.LocalMessage.
                                LocalFolderStore.LocalMessage messageObj =
                                        (LocalFolderStore.LocalMessage) sourceMessage.getMessage(NotificationActionJobService.this);
                                if (messageObj != null) {
                                    Intent composeIntent = null;
                                    switch (finalComposeAction) {
                                        case REPLY_ALL:
                                            composeIntent =
                                                    MessageCompose.createReplyIntent(NotificationActionJobService.this, account, messageObj,
                                                            true, null, null, null, 0);
                                            break;
                                        case FORWARD:
                                            composeIntent =
                                                    MessageCompose.createForwardIntent(NotificationActionJobService.this, account,messageObj, null, false, 0);
                                            break;
                                        default:
                                            composeIntent =
                                                    MessageCompose.createReplyIntent(NotificationActionJobService.this, account, messageObj,
                                                            false, null, null, null, 0);
                                            break;
                                    }
                                    composeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The inbox name is the fallback. The message's own folder
                                    // name replaces it when the message has a folder.
                                    String folderName = account.getInboxFolderName();
                                    Folder folderObj = messageObj.getFolder();
                                    if (folderObj != null) {
                                        folderName = folderObj.getName();
                                    }
                                    // The stack from createNotificationIntent has its first intent
                                    // tagged with the compose action, source message and thread
                                    // info. The compose intent is then pushed on top, so compose
                                    // opens above that first screen.
                                    TaskStackBuilder stack =
                                            controller.createNotificationIntent(NotificationActionJobService.this, account, folderName, false, false);
                                    MessageList.ThreadInfo threadInfo = new MessageList.ThreadInfo();
                                    threadInfo.dateReceived = messageObj.getDateReceived();
                                    threadInfo.dateRead = messageObj.getDateRead();
                                    threadInfo.dateFlagged = messageObj.getDateFlagged();
                                    threadInfo.dateUpdated = messageObj.getDateUpdated();
                                    threadInfo.folderName = folderName;
                                    threadInfo.from = Recipients.encode(messageObj.getFrom());
                                    // If encoding the to or cc recipients throws, those fields
                                    // stay unset and the intents are still started.
                                    try {
                                        threadInfo.to = Recipients.encode(messageObj.getRecipients(Message.RecipientType.TO));
                                        threadInfo.cc = Recipients.encode(messageObj.getRecipients(Message.RecipientType.CC));
                                        Recipients.encode(messageObj.getRecipients(Message.RecipientType.BCC));
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                    Intent newActivityIntent = stack.editIntentAt(0);
                                    newActivityIntent.putExtra("action_result", finalComposeAction);
                                    newActivityIntent.putExtra("source_message", sourceMessage);
                                    newActivityIntent.putExtra("source_message_thread", threadInfo);
                                    stack.addNextIntent(composeIntent);
                                    stack.startActivities();
                                }
                            }
                        });
                    } else if ("com.belroria.blue.service.NotificationActionService.MOVE_ALL_ACTION".equals(action)
                            || "com.belroria.blue.service.NotificationActionService.SPAM_ACTION".equals(action)
                            || "com.belroria.blue.service.NotificationActionService.LATER_OPTIONS_ACTION".equals(action)
                            || "com.belroria.blue.service.NotificationActionService.APP_QUICK_REPLY_ACTION".equals(action)) {
                        if (Blue.DEBUG) {
                        }
                        // Each of the four actions builds a MessageList intent for the account and
                        // the message list. It is started with NEW_TASK as a one-entry stack, and
                        // nothing starts if the builder returns null.
                        Intent nextActivityIntent = null;
                        if ("com.belroria.blue.service.NotificationActionService.MOVE_ALL_ACTION".equals(action)) {
                            actionName = "move";
                            nextActivityIntent = MessageList.createMoveIntent(this, account, messages);
                        } else if ("com.belroria.blue.service.NotificationActionService.SPAM_ACTION".equals(action)) {
                            actionName = "spam";
                            nextActivityIntent = MessageList.createSpamIntent(this, account, messages);
                        } else if ("com.belroria.blue.service.NotificationActionService.LATER_OPTIONS_ACTION".equals(action)) {
                            actionName = "later_options";
                            nextActivityIntent = MessageList.createLaterOptionsIntent(this, account, messages);
                        } else if ("com.belroria.blue.service.NotificationActionService.APP_QUICK_REPLY_ACTION".equals(action)) {
                            actionName = "app_quick_reply";
                            nextActivityIntent = MessageList.createAppQuickReplyIntent(this, account, messages);
                        }
                        if (nextActivityIntent != null) {
                            nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            TaskStackBuilder stack = TaskStackBuilder.create(this);
                            stack.addNextIntent(nextActivityIntent);
                            stack.startActivities();
                        }
                    } else if ("com.belroria.blue.service.NotificationActionService.ACKNOWLEDGE_ACTION".equals(action)) {
                        // Acknowledge only names the action. Its effect is the notification
                        // removal just below.
                        actionName = "dismiss_notification";
                    }
                    // This runs after every branch that had an account, including an unmatched
                    // action, so the messages leave the notification whenever a list exists.
                    if (messages != null) {
                        controller.removeFromNotification(account, messages);
                    }
                }
                // timeNow was taken before the action ran, and comebackTime defaults to 0 when
                // "notification_time" is absent.
                Analytics.trackNotificationAction(
                        source, timeNow, comebackTime, actionName, account, notificationCount);
                if (account != null && account.isSyncing()) {
                    Analytics.setSyncing(false);
                }
            } // end of custom actions
        } catch (Exception fatal) {
            Analytics.logException(fatal);
        }
    }
}
