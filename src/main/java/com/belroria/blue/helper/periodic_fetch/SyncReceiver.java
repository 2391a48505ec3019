/*
 * On each alarm, refreshes every account that polls and whose interval has passed, then always
 * schedules the next alarm.
 */
package com.belroria.blue.helper.periodic_fetch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.BluePreferences;

import unnamed.Account;
import unnamed.MessagingController;
import unnamed.PeriodicFetchScheduler;

/**
 * The periodic fetch alarm: asks for the new mail of each polling account that is due, then sets
 * the alarm for the next.
 */
public class SyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        for (Account account : BluePreferences.getPreferences(context).getAccounts()) {
            if ((account.getSyncMode() == Account.SyncMode.POLL || account.isPollingForced())
                    && account.getLastFetchTime() + Math.max(account.getPollingInterval(), 600000L) <= now) {
                MessagingController.getInstance(context).resetAccount(context, account);
            }
        }
        // Rescheduling happens even when no account was due, so the alarm chain is never broken.
        PeriodicFetchScheduler.getInstance().scheduleNext(context);
    }
}
