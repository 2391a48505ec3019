/*
 * When a broadcast arrives while the app is in the background or not alive, disconnects each
 * stored account's uuid through ConfigPublisher, then disconnects the app user id as well.
 */
package com.belroria.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.base.ConfigPublisher;

import unnamed.AppHolder;
import unnamed.Account;

public class DisconnectBroadcastReceiver extends BroadcastReceiver {

    /**
     * Synchronized on this receiver instance, so overlapping calls run one after another rather
     * than interleaving their disconnects.
     */
    public final synchronized void disconnectAll() {
        try {
            BluePreferences prefs = BluePreferences.getPreferences(
                AppHolder.getContext());
            for (Account account : prefs.getAccounts()) {
                String uid = account.getUuid();
                ConfigPublisher.disconnect(uid);
            }
            // The app user id is passed as its decimal string, for example 42 becomes "42", after
            // all account uuids.
            ConfigPublisher.disconnect(Long.toString(Blue.getAppUserId()));
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Blue.isInBackground() || !Blue.isAlive()) {
            disconnectAll();
        }
    }
}
