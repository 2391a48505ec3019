/*
 * Runs a self-rescheduling wake-up alarm that drives background contact syncing and daily account
 * upkeep. scheduleAlarm cancels the pending broadcast for this receiver and request code, then
 * sets a one-shot RTC_WAKEUP alarm whose intent carries the trigger name. onReceive first
 * reschedules with REGULAR, which keeps the chain going, and then does its work on a new thread
 * under a partial wake lock. A static one-permit semaphore makes a receipt that overlaps a running
 * one skip its work rather than wait. Only REGULAR receipts also check account connections, save
 * accounts not fetched today, run once-a-day reclustering and refresh services.
 */
package com.belroria.blue.provider.utils.inbound;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import unnamed.AppHelper;
import unnamed.ContactSyncManager;
import unnamed.Analytics;
import unnamed.AccountManager;
import unnamed.ClusterManager;
import unnamed.AppStatus;
import unnamed.WakeLockManager;
import unnamed.MessagingConnectionManager;
import unnamed.Cluster;
import unnamed.Drafts;
import unnamed.Account;
import unnamed.ServerProtocol;

public class InboundAlarm extends BroadcastReceiver {

    /**
     * cancelAlarm and scheduleAlarm must use the same request code so that they address the same
     * PendingIntent; a change in only one place would leave an earlier alarm uncancelled.
     */
    public static int requestCode = 76052;
    /**
     * The value stored under this key is SyncTrigger.name(), and onReceive parses it back with
     * valueOf, so it must be an exact constant name.
     */
    public static String stateExtra = "inboundAlarmState";
    /**
     * Durations are int milliseconds: a minute is 60,000, an hour is 3,600,000 and fifteen minutes
     * is 900,000.
     */
    public static int minuteMillis = 60 * 1000;
    public static int hourMillis = 60 * minuteMillis;
    public static int fifteenMinutesMillis = 15 * minuteMillis;
    /**
     * With a single permit, at most one receiver thread does the sync work at any time.
     */
    public static Semaphore syncSemaphore = new Semaphore(1);

    public static Semaphore getSemaphore() {
        return syncSemaphore;
    }

    public static String getStateExtra() {
        return stateExtra;
    }

    /**
     * The intent targets the same component as the one scheduleAlarm uses, and PendingIntent
     * matching ignores extras, so this matches the pending alarm whatever trigger it carries.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, InboundAlarm.class);
        PendingIntent pendingIntent = AppHelper.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Delay example: alarmIntervalMinutes 30 gives 1,800,000 ms for any trigger, while 0 gives
     * 900,000 ms for INSTALL or UPGRADE and 3,600,000 ms for REGULAR. The alarm fires only once,
     * so it recurs only because onReceive reschedules it.
     */
    public static void scheduleAlarm(Context context, SyncTrigger syncTrigger) {
        // Cancelling first ensures that no more than one alarm of this kind is pending.
        cancelAlarm(context);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, InboundAlarm.class);

        log("InboundAlarmState " + syncTrigger.toString());
        int intervalMinutes = Drafts.alarmIntervalMinutes;
        long timerValue;
        // A positive configured interval overrides the trigger-based choice.
        if (intervalMinutes > 0) {
            timerValue = intervalMinutes * minuteMillis;
        } else {
            switch (syncTrigger) {
                case INSTALL:
                case UPGRADE:
                    timerValue = fifteenMinutesMillis;
                    break;
                default:
                    timerValue = hourMillis;
                    break;
            }
        }
        // The extra has to be set before the PendingIntent is created; FLAG_CANCEL_CURRENT then
        // makes the new extra take effect instead of an older one.
        intent.putExtra(stateExtra, syncTrigger.name());
        PendingIntent pendingIntent = AppHelper.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The time is wall-clock based and wakes the device if it is asleep, so a change to the
        // system clock moves the firing time.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerValue, pendingIntent);
        log("setAlarm " + timerValue / minuteMillis);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Rescheduling happens before any work, so the next alarm is set even if the worker thread
        // throws or skips its run; every later firing is REGULAR.
        scheduleAlarm(context, SyncTrigger.REGULAR);
        final WakeLockManager.Lock wakeLock = WakeLockManager.getInstance(context).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Blue InboundAlarm.onReceive");
        wakeLock.setReferenceCounted(false);
        // The timeout limits how long the lock can stay held if the release in the worker thread
        // is never reached.
        wakeLock.acquire(Blue.MANUAL_WAKE_LOCK_TIMEOUT);

        // The work runs on its own thread so that onReceive, which runs on the main thread,
        // returns at once.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // tryAcquire does not block: if another run holds the permit, this one does no
                // work and only releases its wake lock.
                if (getSemaphore() != null && getSemaphore().tryAcquire()) {
                    try {

                        BluePreferences blueMailPreferences = BluePreferences.getPreferences(context.getApplicationContext());
                        // An intent without the extra does nothing beyond releasing the lock. The
                        // default value applies only when the key maps to null, and valueOf throws
                        // on an unknown name, after which the finally block still releases both
                        // locks.
                        if (intent.hasExtra(getStateExtra())) {
                            String state = intent.getExtras().getString(getStateExtra(), SyncTrigger.REGULAR.name());
                            SyncTrigger syncState = SyncTrigger.valueOf(state);
                            log("onReceive " + state);

                            // INSTALL and REGULAR flush the contact cache and then sync contacts
                            // with the server; UPGRADE only logs.
                            switch (syncState) {
                                case INSTALL:
                                case REGULAR:
                                    log("saveCacheToProvider " + state);
                                    ContactSyncManager.getInstance().saveCacheToProvider();
                                    log("syncContactsWithServer " + state);
                                    ContactSyncManager.getInstance().syncContactsWithServer(blueMailPreferences);
                                    break;
                                case UPGRADE:
                                    log("manuallySyncContacts " + state);
                                    break;
                            }
                            if (syncState == SyncTrigger.REGULAR) {
                                // The account upkeep below needs both the application object and
                                // the ready flag, and is skipped otherwise.
                                if (Blue.app != null && AppStatus.ready) {
                                    List<Account> accountList = blueMailPreferences.getAccounts();
                                    final List<Account> accountsWithInternetConnectionNeverWarned = new ArrayList<>();
                                    // Each account refreshes its connection state first. The
                                    // connection check runs later on the connection executor, and
                                    // only when at least one account was collected.
                                    for (Account acc : accountList) {
                                        acc.updateConnectionState();
                                        if (acc.isInternetConnectionNeverWarned()) {
                                            accountsWithInternetConnectionNeverWarned.add(acc);
                                        }
                                    }
                                    if (accountsWithInternetConnectionNeverWarned.size() > 0) AccountManager.getConnectionExecutor().execute(new Runnable(){
                                        @Override public void run() { AccountManager.checkConnections(accountsWithInternetConnectionNeverWarned); }
                                    });

                                    // One editor collects both the account saves and Blue.save,
                                    // and it is committed once at the end.
                                    SharedPreferences.Editor editor = blueMailPreferences.getSharedPreferences().edit();
                                    boolean syncAccounts = false;
                                    for (Account account : accountList) {
                                        // POP3 accounts are skipped, and so are all accounts when
                                        // both no-offline-sync-limit settings are on. An account
                                        // counts as stale when its last fetch falls on a different
                                        // local calendar day: a fetch on 31 December followed by a
                                        // check on 1 January differs by year, and a fetch time of
                                        // 0 lands in 1970.
                                        if (account.getProtocol() != ServerProtocol.Protocol.POP3 && !(Blue.isInboxNoOfflineSyncLimit() && Blue.isOtherNoOfflineSyncLimit())) {
                                            Calendar today = Calendar.getInstance();
                                            Calendar last365Days = Calendar.getInstance();
                                            last365Days.setTimeInMillis(account.getLastFetchTime());
                                            if (!(today.get(Calendar.YEAR) == last365Days.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == last365Days.get(Calendar.DAY_OF_YEAR))) {
                                                syncAccounts = true;
                                                account.save(blueMailPreferences, editor);
                                            }
                                        }
                                    }
                                    Calendar today = Calendar.getInstance();
                                    Calendar lastScheduledReclustering = Calendar.getInstance();
                                    lastScheduledReclustering.setTimeInMillis(Blue.getLastScheduledReclustering());
                                    // This is the same calendar-day test, here applied to the
                                    // stored reclustering time, so reclustering runs at most once
                                    // per calendar day.
                                    if (!(today.get(Calendar.YEAR) == lastScheduledReclustering.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == lastScheduledReclustering.get(Calendar.DAY_OF_YEAR))) {
                                        syncAccounts = true;
                                        final List<Cluster> clusters = ClusterManager.getInstance().getClusters();
                                        // Clusters are keyed by recipient address; a later cluster
                                        // with the same address replaces the earlier one.
                                        final Map<String, Cluster> clustersByEmailMap = new HashMap<>();
                                        for (Cluster cluster : clusters) {
                                            clustersByEmailMap.put(cluster.getRecipient().getAddress(), cluster);
                                        }

                                        final List<Account> accounts = accountList;
                                        // Reclustering runs later on the clustering executor. The
                                        // timestamp below is stored straight away, so it does not
                                        // depend on whether the reclustering succeeds.
                                        AccountManager.getClusteringExecutor().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                AccountManager.recluster(clustersByEmailMap, clustersByEmailMap, accounts, null, true, "Scheduled once a day re-clustering");

                                            }
                                        });
                                        // Recording today's time makes the remaining alarms of the
                                        // same day skip reclustering.
                                        Blue.setLastScheduledReclustering(today.getTimeInMillis());
                                        Blue.save(editor);
                                        Analytics.onScheduledReclustering();
                                    }

                                    // The commit runs synchronously on this worker thread, and it
                                    // is skipped when neither an account nor the reclustering time
                                    // was staged.
                                    if (syncAccounts) {
                                        editor.commit();
                                    }
                                    // The services and the messaging connection are refreshed on
                                    // every ready REGULAR run, whether or not anything was saved.
                                    AppHelper.refreshServices(context, false);
                                    MessagingConnectionManager connectionManager = Blue.getMessagingConnectionManager();
                                    if (connectionManager != null) {
                                        connectionManager.refresh();
                                    }
                                }
                            }
                        }
                    } finally {
                        // The finally block releases the wake lock and the permit even when a step
                        // above throws.
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                        if (getSemaphore() != null) {
                            getSemaphore().release();
                        }

                    }

                } else {
                    // A run that skipped its work must still release the wake lock it acquired.
                    wakeLock.release();
                }
            }
        }, "InboundAlarmReceiver");
        t.start();
    }

    /**
     * These constant names are what travels in the alarm intent's extra.
     */
    public static enum SyncTrigger {
        INSTALL, UPGRADE, REGULAR
    }

    // Logging is disabled.
    public static void log(String text) {
    }
}
