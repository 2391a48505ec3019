/*
 * Passes every broadcast it receives, whatever its action, unchanged together with the context to
 * NotificationActionJobService.scheduleJob, and does no work itself.
 */
package com.belroria.blue.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the press of a notification's button and hands it to the service that carries it out.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationActionJobService.scheduleJob(intent, context);
    }
}
