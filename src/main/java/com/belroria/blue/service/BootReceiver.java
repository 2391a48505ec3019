/*
 * Routes mail-service work. Boot completion asks MailService to poll, and sendNow enqueues a
 * service Intent on MailService at once. scheduleAt wraps a service Intent in an alarm broadcast
 * addressed back to this receiver, and onReceive of FIRE_INTENT unwraps it and passes it to
 * sendNow.
 */
package com.belroria.blue.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppHelper;

/**
 * Hands the mail service its work: at once, or at a time through an alarm that comes back here.
 * After the device starts it asks the service to schedule its next mail check.
 */
public class BootReceiver extends BroadcastReceiver {
    public static final String FIRE_INTENT = "com.belroria.blue.service.BootReceiver.FIRE_INTENT";
    public static final String ALARMED_INTENT = "com.belroria.blue.service.BootReceiver.ALARMED_INTENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MailService.enqueuePoll(context, null);
        } else if (FIRE_INTENT.equals(intent.getAction())) {
            // The wrapped service Intent travels as a Parcelable extra; a fire broadcast without
            // it does nothing.
            Intent alarmedIntent = intent.getParcelableExtra(ALARMED_INTENT);
            if (alarmedIntent != null) {
                sendNow(context, alarmedIntent);
            }
        }
    }

    public static void sendNow(Context context, Intent serviceIntent) {
        MailService.enqueueIntent(context, serviceIntent, 1000);
    }

    /**
     * One alarm at a time: a later call replaces the one set before.
     */
    public static void scheduleAt(Context context, long atTime, Intent serviceIntent) {
        // The action FIRE_INTENT and request code 0 are the same on every call, so PendingIntent
        // matching finds the earlier one. FLAG_UPDATE_CURRENT then swaps in the new extra, and set
        // on an equal PendingIntent replaces the earlier alarm.
        Intent intent = new Intent(context, BootReceiver.class).setAction(FIRE_INTENT)
                .putExtra(ALARMED_INTENT, serviceIntent);
        // atTime is wall-clock milliseconds (RTC_WAKEUP), and the alarm wakes the device to
        // deliver it.
        PendingIntent pending = AppHelper.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, atTime, pending);
    }
}
