package com.belroria.blue.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.widget.CheckBox;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.Accounts;
import com.belroria.blue.base.ConfigPublisher;
import com.belroria.blue.controller.notification.sdk26.ServiceNotificationClickActivity;
import com.belroria.blue.helper.periodic_fetch.SyncReceiver;
import com.belroria.blue.infra.models.InfraAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Account2;
import unnamed.InfraBridge;
import unnamed.StorageManager;

/** The app's background work, each part started by its intent as the system delivers it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluePreferences prefs = BluePreferences.getPreferences(context);

    @Before
    public void setUp() {
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        // The support library keeps the job queue of the first application it served.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /** An account the engine lists, with the settings stored for it before. */
    private Account2 account(String id, String... stored) {
        android.content.SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
        for (int i = 0; i < stored.length; i += 2) {
            if (stored[i].endsWith("Mode")) {
                editor.putString(id + "." + stored[i], stored[i + 1]);
            } else {
                editor.putLong(id + "." + stored[i], Long.parseLong(stored[i + 1]));
            }
        }
        editor.commit();
        InfraAccount infraAccount = new InfraAccount();
        infraAccount.id = id;
        infraAccount.email = id + "@x.example";
        Account2 account = prefs.newAccount(infraAccount);
        account.save(prefs);
        return account;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static MailService mailService() {
        return Robolectric.buildService(MailService.class).create().get();
    }

    @Test
    public void mailWakeupChecksEachAccountOrTellsThereIsNone() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        MailService.enqueueWakeup(context, null);
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1000));

        mailService().onHandleWork(new Intent("com.belroria.blue.intent.action.MAIL_SERVICE_WAKEUP"));
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(InfraBridge.pendingScripts.isEmpty());

        account("a1");
        account("a2");
        long before = System.currentTimeMillis();
        mailService().onHandleWork(new Intent("com.belroria.blue.intent.action.MAIL_SERVICE_WAKEUP"));
        assertEquals(2, InfraBridge.pendingScripts.size());
        assertEquals("abstractionLayer.syncFolderList(\"a1\")", InfraBridge.pendingScripts.get(0));
        assertEquals("abstractionLayer.syncFolderList(\"a2\")", InfraBridge.pendingScripts.get(1));
        assertTrue(new Account2(prefs, "a2").getLastFetchTime() >= before);
    }

    @Test
    public void pollRescheduleSetsAnAlarmThatWakesTheServiceLater() {
        context.getSystemService(JobScheduler.class).cancelAll();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1000));

        context.getSystemService(JobScheduler.class).cancelAll();
        long now = System.currentTimeMillis();
        mailService().onHandleWork(new Intent("com.belroria.blue.intent.action.MAIL_SERVICE_RESCHEDULE_POLL"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(15 * 60 * 1000, alarm.getTriggerAtMs() - now, 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Intent wakeup = fired.getParcelableExtra(BootReceiver.ALARMED_INTENT);
        assertEquals("com.belroria.blue.intent.action.MAIL_SERVICE_WAKEUP", wakeup.getAction());

        new BootReceiver().onReceive(context, fired);
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1000));
    }

    @Test
    public void periodicFetchAlarmAtTheEarliestDuePollAndFetchesThoseDue() {
        long now = System.currentTimeMillis();
        account("p1", "syncMode", "POLL", "pollingInterval", "1800000", "lastFetchTime", String.valueOf(now - 20 * 60000));
        account("p2", "syncMode", "POLL", "pollingInterval", "300000", "lastFetchTime", String.valueOf(now - 60000));
        account("p3");
        unnamed.PeriodicFetchScheduler.getInstance().scheduleNext(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(now + 9 * 60000, alarm.getTriggerAtMs(), 1000);
        assertEquals(SyncReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        prefs.getAccount("p1").setLastFetchTime(now - 31 * 60000);
        new SyncReceiver().onReceive(context, new Intent());
        assertEquals(1, InfraBridge.pendingScripts.size());
        assertEquals("abstractionLayer.syncFolderList(\"p1\")", InfraBridge.pendingScripts.get(0));
        assertEquals(now + 9 * 60000, alarms().getNextScheduledAlarm().getTriggerAtMs(), 1000);

        prefs.deleteAccount(prefs.getAccount("p1"));
        prefs.deleteAccount(prefs.getAccount("p2"));
        unnamed.PeriodicFetchScheduler.getInstance().scheduleNext(context);
        assertEquals(null, alarms().getNextScheduledAlarm());
    }

    @Test
    public void storageBroadcastsReachTheStorageManager() {
        Uri sd = Uri.parse("file:///storage/sd1");
        new StorageReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_MOUNTED, sd).putExtra("read-only", false));
        assertTrue(StorageManager.getInstance(context).isWritable("/storage/sd1"));

        new StorageGoneReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_EJECT, sd));
        assertFalse(StorageManager.getInstance(context).isWritable("/storage/sd1"));

        new StorageReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_MOUNTED, sd));
        assertFalse(StorageManager.getInstance(context).isWritable("/storage/sd1"));
    }

    @Test
    public void liveChannelsCloseWhenTheLastScreenGoes() {
        account("a1");
        account("a2");
        ConfigPublisher.disconnected.clear();
        ActivityController<Accounts> screen = Robolectric.buildActivity(Accounts.class).setup();
        context.sendBroadcast(new Intent(context, com.belroria.analytics.DisconnectBroadcastReceiver.class));
        shadowOf(getMainLooper()).idle();
        assertTrue(ConfigPublisher.disconnected.isEmpty());

        screen.pause().stop();
        shadowOf(getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("a1", "a2", "0"), ConfigPublisher.disconnected);
    }

    @Test
    public void serviceNotificationScreenTurnsItselfOffAndOpensTheAccounts() {
        ServiceNotificationClickActivity screen = Robolectric.buildActivity(ServiceNotificationClickActivity.class).setup().get();
        screen.findViewById(R.id.customize_channel_btn).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("channel_4", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        ((CheckBox) screen.findViewById(R.id.dont_show_me_again_btn)).setChecked(true);
        screen.findViewById(R.id.ok_textview).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs.getSharedPreferences().getBoolean("isNotShowServiceClickScreen", false));
        assertTrue(screen.isFinishing());
        Intent accounts = shadowOf(screen).getNextStartedActivity();
        assertEquals(Accounts.class.getName(), accounts.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, accounts.getFlags());
    }
}
