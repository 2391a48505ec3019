/*
 * start leads to onStartCommand, which runs upgradeDatabases once on the app thread pool, guarded
 * by the running flag. The worker then clears the flag and stops the service for its start id.
 * upgradeDatabases opens and closes each helper in a fixed order, then marks and saves the state
 * before it announces completion.
 */
package com.belroria.blue.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.provider.AppContactProvider;
import com.belroria.blue.provider.mailrules.model.MailRulesProvider;
import com.belroria.blue.provider.utils.UtilsProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Brings the app's databases up to date in the background: opening each one runs its upgrade.
 * Listeners hear of it through local broadcasts, "upgradeProgress" before each database and
 * "upgradeComplete" once all are current; the settings then record them as current for this build.
 */
public class DatabaseUpgradeService extends Service {

    public static final String ACTION_UPGRADE_PROGRESS = "DatabaseUpgradeService.upgradeProgress";
    public static final String ACTION_UPGRADE_COMPLETE = "DatabaseUpgradeService.upgradeComplete";

    /**
     * Set while a worker is queued or running; compareAndSet lets only one start launch it.
     */
    private final AtomicBoolean running = new AtomicBoolean();

    public static void start(Context context) {
        context.startService(new Intent(context, DatabaseUpgradeService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A start while the upgrade runs joins it.
        if (running.compareAndSet(false, true)) {
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    upgradeDatabases();
                    // Cleared before stopSelf, so a start that arrives after the upgrade has
                    // finished launches a new run.
                    running.set(false);
                    stopSelf(startId);
                }
            });
        }
        // If the process dies, the system does not restart the service by itself; the next start
        // call runs the upgrade.
        return START_NOT_STICKY;
    }

    public final void upgradeDatabases() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        SQLiteOpenHelper[] databases = {
                new MailRulesProvider.MailRulesDatabaseHelper(this),
                new UtilsProvider.UtilsDatabaseHelper(this),
                new AppContactProvider.DatabaseHelper(this)
        };
        for (SQLiteOpenHelper database : databases) {
            broadcasts.sendBroadcast(new Intent(ACTION_UPGRADE_PROGRESS));
            // getWritableDatabase is what makes SQLiteOpenHelper create or upgrade the schema. The
            // database is closed at once because only that side effect is wanted.
            database.getWritableDatabase();
            database.close();
        }

        // The flag is set before Blue.save writes into the editor, and commit writes
        // synchronously, so the stored settings already say current when the complete broadcast
        // goes out.
        Blue.setDatabasesUpToDate();
        SharedPreferences.Editor editor = BluePreferences.getPreferences(this).getSharedPreferences().edit();
        Blue.save(editor);
        editor.commit();
        broadcasts.sendBroadcast(new Intent(ACTION_UPGRADE_COMPLETE));
    }
}
