/*
 * Runs mail-service work through a JobIntentService queue. The static helpers build an intent
 * carrying one of three private actions and enqueue it, and onHandleWork switches on that action.
 * The wake-up action resets every enabled account while a partial wake lock is held. The
 * reschedule action hands BootReceiver a wake-up intent for fifteen minutes later, and the cancel
 * action hands it a wake-up intent to send at once. Both of those hand-offs target this same
 * service with the wake-up action.
 */
package com.belroria.blue.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.SafeJobIntentService;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import unnamed.Account;
import unnamed.Analytics;
import unnamed.AppHolder;
import unnamed.MessagingController;
import unnamed.Notifier;
import unnamed.WakeLockManager;

public class MailService extends SafeJobIntentService {
    /**
     * All three enqueue helpers pass job id 1000, so their work lands in the same JobIntentService
     * job queue.
     */
    public static void enqueueWakeup(Context context, Integer notId) {
        enqueueIntent(context, buildIntent(context, ACTION_WAKEUP), 1000);
    }

    public static void enqueuePoll(Context context, Integer notId) {
        enqueueIntent(context, buildIntent(context, ACTION_RESCHEDULE_POLL), 1000);
    }

    public static void enqueueCancel(Context context, Integer notId) {
        enqueueIntent(context, buildIntent(context, ACTION_CANCEL), 1000);
    }

    /**
     * The caller never learns whether enqueueing worked. On IllegalArgumentException the intent is
     * not retried, and the account read inside the catch has its own catch, so nothing propagates.
     */
    public static void enqueueIntent(Context context, Intent intent, int id) {
        try {
            JobIntentService.enqueueWork(context, MailService.class, id, intent);
        } catch (IllegalArgumentException e) {
            // enqueueing failed; touch the account list, ignoring any failure
            try {
                BluePreferences prefs = BluePreferences.getPreferences(context);
                prefs.getAccounts().size();
            } catch (Exception ignored) {
            }
        }
    }

    public static Intent buildIntent(Context context, String action) {
        // The intent names this class explicitly, so onHandleWork tells requests apart by the
        // action string alone.
        return new Intent(context, MailService.class).setAction(action);
    }

    /**
     * set action to this for wake-up
     */
    private static final String ACTION_WAKEUP = "com.belroria.blue.intent.action.MAIL_SERVICE_WAKEUP";

    /**
     * set action to this for rescheduling the poll
     */
    private static final String ACTION_RESCHEDULE_POLL = "com.belroria.blue.intent.action.MAIL_SERVICE_RESCHEDULE_POLL";

    /**
     * set action to this for cancellation
     */
    private static final String ACTION_CANCEL = "com.belroria.blue.intent.action.MAIL_SERVICE_CANCEL";

    @Override
    public void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        // A null action, or any action other than the three constants, falls through and does no
        // work.
        if (action != null) {
            switch (action) {
                case ACTION_WAKEUP:
                    if (Blue.DEBUG) {
                    }
                    checkMail();
                    break;
                case ACTION_RESCHEDULE_POLL:
                    scheduleReschedulePoll();
                    break;
                case ACTION_CANCEL:
                    sendWakeup();
                    break;
            }
        }
    }

    /**
     * The target is given as the package name plus a class-name string rather than a class
     * literal, so renaming or moving this class means changing this string and the one in
     * scheduleReschedulePoll.
     */
    public final void sendWakeup() {
        Intent i = new Intent();
        i.setClassName(getApplication().getPackageName(), "com.belroria.blue.service.MailService");
        i.setAction(MailService.ACTION_WAKEUP);
        BootReceiver.sendNow(this, i);
    }

    public final void checkMail() {
        WakeLockManager wakeLockMgr = WakeLockManager.getInstance(this);
        WakeLockManager.Lock wakeLock = null;
        try {
            // The lock is not reference-counted and is acquired with a timeout. A single release
            // in finally ends it, and the timeout ends it if that release is never reached.
            wakeLock = wakeLockMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "Blue MessagingController.checkMail");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(Blue.MANUAL_WAKE_LOCK_TIMEOUT);

            // hadAccount turns true for each enabled account even when its reset threw, so the
            // no-accounts notice appears only when there are zero enabled accounts, including an
            // empty list.
            boolean hadAccount = false;
            BluePreferences preferences = BluePreferences.getPreferences(this);
            // An exception from one account is reported, and the later accounts are still reset.
            for (Account account : preferences.getAccounts()) {
                if (account.isEnabled()) {
                    try {
                        MessagingController.getInstance(AppHolder.getContext()).resetAccount(this, account);
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    hadAccount = true;
                }
            }

            if (!hadAccount) {
                Notifier.getInstance().notifyNoAccounts(this);
            }
        } catch (Exception e) {
            if (Blue.DEBUG) {
            }
        } finally {
            // wakeLock is still null here if newWakeLock threw, so there is nothing to release.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Schedule a wake-up 15 minutes from now
     */
    public void scheduleReschedulePoll() {
        Intent i = new Intent();
        i.setClassName(getApplication().getPackageName(), "com.belroria.blue.service.MailService");
        i.setAction(MailService.ACTION_WAKEUP);
        // 15 * 60 * 1000 = 900000 ms is added to the current wall-clock time, giving the absolute
        // time passed to BootReceiver.scheduleAt.
        BootReceiver.scheduleAt(this, System.currentTimeMillis() + 15 * 60 * 1000, i);
    }
}
