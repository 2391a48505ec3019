/*
 * Runs the app's background pieces directly under Robolectric: services, receivers, alarms, jobs
 * and notifications, each given the intent the system would deliver. Accounts come from account(),
 * which writes stored settings into shared preferences and registers an engine account; scripts
 * the app sends to the engine are read back from InfraBridge.pendingScripts, and alarms, jobs and
 * notifications from Robolectric shadows. Before each test the bridge is cleared, the inbound
 * alarm cancelled and the support library's static job-enqueuer map emptied, so nothing from an
 * earlier test's application leaks in. Several notification tests poll with short sleeps because
 * the app finishes that work on other threads.
 */
package com.belroria.blue.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.widget.CheckBox;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.Accounts;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.ConfigPublisher;
import com.belroria.blue.controller.notification.sdk26.ServiceNotificationClickActivity;
import com.belroria.blue.helper.periodic_fetch.SyncReceiver;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.provider.utils.inbound.InboundAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Account;
import unnamed.AccountNotifier;
import unnamed.AppHelper;
import unnamed.DMInterface;
import unnamed.InfraService;
import unnamed.LocalFolderStore;
import unnamed.MessageBase;
import unnamed.Recipient;
import unnamed.Analytics;
import unnamed.Drafts;
import unnamed.NotificationPayload;
import unnamed.SystemMessageNotifier;
import unnamed.SystemMessageParseException;
import unnamed.InfraBridge;
import unnamed.StorageManager;

/** The app's background work, each part started by its intent as the system delivers it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Preferences come from the same application, so settings that account() writes are the ones
     * the code under test reads.
     */
    private final BluePreferences prefs = BluePreferences.getPreferences(context);

    @Before
    public void setUp() {
        // Bridge state, scripts and the inbound alarm are reset so script and alarm counts start
        // from zero in every test.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        InboundAlarm.cancelAlarm(context);
        // The support library keeps the job queue of the first application it served.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /** An account the engine lists, with the settings stored for it before. */
    private Account account(String id, String... stored) {
        // Settings arrive as key and value pairs stored under the account id and a dot; keys
        // ending in "Mode" are stored as strings and all others parsed as longs, so ("syncMode",
        // "POLL") for p1 stores p1.syncMode = "POLL". A non-numeric value for any other key throws
        // NumberFormatException.
        android.content.SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
        for (int i = 0; i < stored.length; i += 2) {
            if (stored[i].endsWith("Mode")) {
                editor.putString(id + "." + stored[i], stored[i + 1]);
            } else {
                editor.putLong(id + "." + stored[i], Long.parseLong(stored[i + 1]));
            }
        }
        // commit writes synchronously, so the settings are in place before the account is built
        // from the same preferences.
        editor.commit();
        InfraAccount infraAccount = new InfraAccount();
        infraAccount.id = id;
        infraAccount.email = id + "@x.example";
        Account account = prefs.newAccount(infraAccount);
        // Saving adds the account to the preferences that wakeup, polling and notification code go
        // through.
        account.save(prefs);
        return account;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Each call builds and creates a new service; tests call onHandleWork on it directly instead
     * of waiting for the queued job.
     */
    private static MailService mailService() {
        return Robolectric.buildService(MailService.class).create().get();
    }

    @Test
    public void mailWakeupChecksEachAccountOrTellsThereIsNone() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Enqueueing the wakeup only schedules job 1000; nothing runs until onHandleWork is called
        // below.
        MailService.enqueueWakeup(context, null);
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1000));

        // With no account saved, the wakeup posts one notification and sends the engine no
        // scripts.
        mailService().onHandleWork(new Intent("com.belroria.blue.intent.action.MAIL_SERVICE_WAKEUP"));
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(InfraBridge.pendingScripts.isEmpty());

        account("a1");
        account("a2");
        long before = System.currentTimeMillis();
        // With two accounts, one syncFolderList script per account in saved order, and each
        // account's last fetch time is stamped no earlier than the moment before the run.
        mailService().onHandleWork(new Intent("com.belroria.blue.intent.action.MAIL_SERVICE_WAKEUP"));
        assertEquals(2, InfraBridge.pendingScripts.size());
        assertEquals("abstractionLayer.syncFolderList(\"a1\")", InfraBridge.pendingScripts.get(0));
        assertEquals("abstractionLayer.syncFolderList(\"a2\")", InfraBridge.pendingScripts.get(1));
        assertTrue(new Account(prefs, "a2").getLastFetchTime() >= before);
    }

    @Test
    public void pollRescheduleSetsAnAlarmThatWakesTheServiceLater() {
        context.getSystemService(JobScheduler.class).cancelAll();
        // The boot broadcast alone queues the wakeup job.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1000));

        context.getSystemService(JobScheduler.class).cancelAll();
        long now = System.currentTimeMillis();
        // The reschedule action sets one RTC_WAKEUP alarm 15 minutes ahead, checked with a second
        // of slack.
        mailService().onHandleWork(new Intent("com.belroria.blue.intent.action.MAIL_SERVICE_RESCHEDULE_POLL"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(15 * 60 * 1000, alarm.getTriggerAtMs() - now, 1000);
        // The alarm's intent carries the wakeup intent wrapped in ALARMED_INTENT; delivering it to
        // BootReceiver queues job 1000 again, which closes the polling loop.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Intent wakeup = fired.getParcelableExtra(BootReceiver.ALARMED_INTENT);
        assertEquals("com.belroria.blue.intent.action.MAIL_SERVICE_WAKEUP", wakeup.getAction());

        new BootReceiver().onReceive(context, fired);
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1000));
    }

    @Test
    public void periodicFetchAlarmAtTheEarliestDuePollAndFetchesThoseDue() {
        long now = System.currentTimeMillis();
        // Two accounts poll with their own intervals and last fetch times and a third does not
        // poll; the test pins the next alarm at 9 minutes ahead, aimed at SyncReceiver.
        account("p1", "syncMode", "POLL", "pollingInterval", "1800000", "lastFetchTime", String.valueOf(now - 20 * 60000));
        account("p2", "syncMode", "POLL", "pollingInterval", "300000", "lastFetchTime", String.valueOf(now - 60000));
        account("p3");
        unnamed.PeriodicFetchScheduler.getInstance().scheduleNext(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(now + 9 * 60000, alarm.getTriggerAtMs(), 1000);
        assertEquals(SyncReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Moving p1's last fetch 31 minutes back puts it past its 30-minute interval, so only p1
        // is synced, while p2, fetched one minute ago on a 5-minute interval, is not; the next
        // alarm stays where it was.
        prefs.getAccount("p1").setLastFetchTime(now - 31 * 60000);
        new SyncReceiver().onReceive(context, new Intent());
        assertEquals(1, InfraBridge.pendingScripts.size());
        assertEquals("abstractionLayer.syncFolderList(\"p1\")", InfraBridge.pendingScripts.get(0));
        assertEquals(now + 9 * 60000, alarms().peekNextScheduledAlarm().getTriggerAtMs(), 1000);

        // With no polling account left, scheduling leaves no alarm at all.
        prefs.deleteAccount(prefs.getAccount("p1"));
        prefs.deleteAccount(prefs.getAccount("p2"));
        unnamed.PeriodicFetchScheduler.getInstance().scheduleNext(context);
        assertEquals(null, alarms().peekNextScheduledAlarm());
    }

    @Test
    public void anAccountThatPollsLaterInTheProcessGetsItsAlarm() {
        // The first refresh sees no polling account and sets nothing; a later refresh after a
        // polling account appears must still set the SyncReceiver alarm, so refreshing is not a
        // one-time setup.
        AppHelper.refreshServices(context, false);
        assertNull(alarms().peekNextScheduledAlarm());
        account("p1", "syncMode", "POLL", "pollingInterval", "1800000");
        AppHelper.refreshServices(context, false);
        assertEquals(SyncReceiver.class.getName(),
                shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void storageBroadcastsReachTheStorageManager() {
        Uri sd = Uri.parse("file:///storage/sd1");
        // Mounting with read-only false makes the path writable and ejecting makes it unwritable;
        // a mount intent without that extra leaves it unwritable.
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
        // The disconnect list is static, so it is cleared before the screen is built.
        ConfigPublisher.disconnected.clear();
        Blue.setDatabasesUpToDate();
        ActivityController<Accounts> screen = Robolectric.buildActivity(Accounts.class).setup();
        // The disconnect broadcast while a screen is visible closes nothing; once that screen
        // pauses and stops, each account's channel is closed in saved order, followed by a final
        // "0" entry.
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
        // The customize button opens the system settings page for the notification channel with id
        // "channel_4".
        screen.findViewById(R.id.customize_channel_btn).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("channel_4", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        ((CheckBox) screen.findViewById(R.id.dont_show_me_again_btn)).setChecked(true);
        // With "don't show again" checked, OK stores that choice, finishes the screen and starts
        // Accounts in a new task that clears the old one.
        screen.findViewById(R.id.ok_textview).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(prefs.getSharedPreferences().getBoolean("isNotShowServiceClickScreen", false));
        assertTrue(screen.isFinishing());
        Intent accounts = shadowOf(screen).getNextStartedActivity();
        assertEquals(Accounts.class.getName(), accounts.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, accounts.getFlags());
    }

    @Test
    public void snoozeAlarmTellsOfTheMessageAndADraftAlarmSendsTheDraft() {
        long due = System.currentTimeMillis() + 60000;
        Account account = account("a1");
        // The local message is built by hand with a subject and sender, so the snooze notification
        // has something to show without any engine data.
        LocalFolderStore.LocalMessage message = account.getLocalStore().new LocalMessage(new MessageBase(), "a1.7.42", null);
        message.setSubject("Lunch");
        message.setFrom(new Recipient("ann@y.com", "Ann"));
        // The snooze alarm is set for exactly the due time; delivering its intent to a new
        // receiver posts notification 123 on the account's channel, with the sender in the title
        // and the subject as text.
        SnoozeAlarmReceiver.schedule(due, account, message, context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(due, alarm.getTriggerAtMs());
        new SnoozeAlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(manager).getNotification(123);
        assertEquals("Snoozed message is due: Ann", shadowOf(shown).getContentTitle().toString());
        assertEquals("Lunch", shadowOf(shown).getContentText().toString());
        assertEquals(AccountNotifier.channelId(account), shown.getChannelId());
        // Tapping that notification opens the message by account and by a list holding the
        // message's reference with its full uid.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("a1", open.getStringExtra("account"));
        assertEquals("a1.7.42", open.<MessageReference>getParcelableArrayListExtra("messages").get(0).uid);

        // An intent carrying a draft id instead of a message sends that draft to the engine and
        // posts no second notification.
        new SnoozeAlarmReceiver().onReceive(context, new Intent().putExtra("draftId", "d9").putExtra("snoozeTime", due));
        assertTrue(InfraBridge.pendingScripts.toString(), InfraBridge.pendingScripts.toString().contains("d9"));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void inboundAlarmComesAgainAfterItsDelay() {
        long now = System.currentTimeMillis();
        // The install trigger schedules the inbound alarm 15 minutes ahead; handling it replaces
        // it with a REGULAR alarm an hour ahead, and only one alarm stays scheduled.
        InboundAlarm.scheduleAlarm(context, InboundAlarm.SyncTrigger.INSTALL);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(now + 15 * 60000, alarm.getTriggerAtMs(), 1000);
        assertEquals("INSTALL", shadowOf(alarm.operation).getSavedIntent().getStringExtra("inboundAlarmState"));

        new InboundAlarm().onReceive(context, new Intent(context, InboundAlarm.class));
        alarm = alarms().peekNextScheduledAlarm();
        assertEquals(now + 60 * 60000, alarm.getTriggerAtMs(), 1000);
        assertEquals("REGULAR", shadowOf(alarm.operation).getSavedIntent().getStringExtra("inboundAlarmState"));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // A non-zero Drafts.alarmIntervalMinutes takes over the delay, giving 30 minutes here; it
        // is set back to 0 straight after so later scheduling keeps the default.
        Drafts.alarmIntervalMinutes = 30;
        InboundAlarm.scheduleAlarm(context, InboundAlarm.SyncTrigger.UPGRADE);
        Drafts.alarmIntervalMinutes = 0;
        assertEquals(now + 30 * 60000, alarms().peekNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    /**
     * Pairs of key and value become string extras, the form NotificationPayload.fromBundle reads.
     */
    private static Bundle systemMessage(String... values) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < values.length; i += 2) {
            bundle.putString(values[i], values[i + 1]);
        }
        return bundle;
    }

    @Test
    public void systemMessageIsShownWithItsButtonsAndSnoozes() throws Exception {
        // The secondary button snoozes with "30", and the alarm is checked at now plus 30000 ms,
        // so that value is taken as seconds. The notification is posted under tag "7", the message
        // id, and SystemMessageNotifier.NOTIFICATION_ID.
        NotificationPayload.fromBundle(systemMessage("id", "7", "subject", "New look", "text", "See what changed",
                "main_button_type", "link", "main_button_text", "Open", "main_button_url", "https://example.com/new",
                "secondary_button_type", "snooze", "secondary_button_text", "Later", "secondary_button_snooze", "30",
                "third_button_type", "linger_link", "third_button_text", "More", "third_button_url", "https://example.com/more"))
                .show(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(manager).getNotification("7", SystemMessageNotifier.NOTIFICATION_ID);
        assertEquals("New look", shadowOf(shown).getContentTitle().toString());
        assertEquals(3, shown.actions.length);
        assertEquals("Open", shown.actions[0].title.toString());
        assertEquals(Uri.parse("https://example.com/new"), shadowOf(shown.actions[0].actionIntent).getSavedIntent().getData());
        assertEquals("More", shown.actions[2].title.toString());

        long now = System.currentTimeMillis();
        // Snoozing removes the notification and sets an alarm; delivering the alarm's intent to
        // the same receiver type posts the message again.
        new SystemMessageNotifier.SnoozeReceiver().onReceive(context, shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertEquals(0, shadowOf(manager).size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(now + 30000, alarm.getTriggerAtMs(), 1000);
        new SystemMessageNotifier.SnoozeReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        assertEquals("New look", shadowOf(shadowOf(manager).getNotification("7", SystemMessageNotifier.NOTIFICATION_ID)).getContentTitle().toString());
    }

    @Test
    public void systemMessageRulesForMissingPartsAndDoze() throws Exception {
        // A message without text fails to parse with SystemMessageParseException.
        try {
            NotificationPayload.fromBundle(systemMessage("subject", "No text"));
            fail();
        } catch (SystemMessageParseException expected) {
        }
        // When the app already ignores battery optimizations, a doze message of subtype 4 is not
        // shown, and the skip is recorded in analytics instead.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        NotificationPayload.fromBundle(systemMessage("subtype", "4", "account", "a@x.example", "subject", "Doze",
                "text", "Let the app check mail", "main_button_type", "doze", "main_button_text", "Allow")).show(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(Analytics.getRecorded().contains("logSystemMessageSkipped[4-a@x.example, Doze, "
                + "Doze state alredy disabled, no need to show doze system message]"));
    }

    @Test
    public void notificationMarkReadActionMarksTheMessagesReadThroughTheController() {
        Account account = account("a1");
        java.util.ArrayList<MessageReference> messages = new java.util.ArrayList<>();
        messages.add(new MessageReference("INBOX", "a1.3.17"));
        Intent action = new Intent("com.belroria.blue.service.NotificationActionService.READ_ALL_ACTION")
                .putExtra("account", account.getUuid()).putParcelableArrayListExtra("messages", messages);
        // Scheduling the action queues job 7898 and takes the messages extra off the caller's
        // intent.
        NotificationActionJobService.scheduleJob(action, context);
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(7898));
        assertFalse(action.hasExtra("messages"));

        // processAction sends one script marking the message read; the id in it is the uid without
        // its last dot part, so "a1.3.17" becomes "a1.3". Analytics records the app source, the
        // mark_read action, the account and the count 1.
        Robolectric.buildService(NotificationActionJobService.class).create().get().processAction(action);
        assertEquals(1, InfraBridge.pendingScripts.size());
        assertTrue(InfraBridge.pendingScripts.get(0), InfraBridge.pendingScripts.get(0)
                .contains("{messageIds: [\"a1.3\"], flag: 'setItemsRead', isSet: true"));
        assertTrue(Analytics.getRecorded().contains("trackNotificationAction[app, mark_read, a1, 1]"));
    }

    /** The new-mail notification of the message "a1.7.42" in the inbox of account "a1", as the engine tells of it. */
    private android.app.Notification newMailNotification() throws Exception {
        return newMailNotification("a1.7.42", "Lunch");
    }

    /** The new-mail notification once it tells of the message of account "a1" that the engine tells of. */
    private android.app.Notification newMailNotification(String id, String subject) throws Exception {
        // The account's inbox is set as a local folder so the notification can resolve the folder
        // of the message the engine announces.
        InfraFolder inbox = new InfraFolder();
        inbox.id = "a1.inbox";
        inbox.type = InfraFolder.FolderType.inbox;
        inbox.serverPath = "INBOX";
        account("a1").getLocalStore().setFolders(new InfraFolder[]{inbox});
        // The JSON mimics the engine page calling the app when new mail arrives for account a1.
        engine().LOCAL_NOTIFICATION_RECEIVE("{\"accountId\":\"a1\",\"id\":\"" + id + "\",\"subject\":\"" + subject + "\",\"author\":\"Bob\"}");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification is built off the main thread, so this waits up to 10 seconds, 400 tries
        // of 25 ms, until the first active notification's text equals the subject; a repeat call
        // with another subject waits for the update.
        for (int i = 0; i < 400 && (manager.getActiveNotifications().length == 0 || !subject.equals(
                manager.getActiveNotifications()[0].getNotification().extras.getString(android.app.Notification.EXTRA_TEXT))); i++) {
            Thread.sleep(25);
        }
        return manager.getActiveNotifications()[0].getNotification();
    }

    private static DMInterface engine() {
        // The engine interface is the object registered on the service's web view under
        // "DMInterface", so calls on it act as if the page had made them.
        return (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
    }

    /**
     * Joins button titles into one string such as "[Archive, Reply all, Star]" for a single
     * comparison.
     */
    private static String titles(java.util.List<android.app.Notification.Action> buttons) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (android.app.Notification.Action button : buttons) {
            titles.add(button.title.toString());
        }
        return titles.toString();
    }

    /** Presses the button as the system does, with what the user typed, and runs what its receiver queued. */
    private void press(android.app.Notification.Action button, Intent typed) throws Exception {
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // Jobs are cancelled first so the assertion below sees the job this press queued.
        jobs.cancelAll();
        button.actionIntent.send(context, 0, typed);
        shadowOf(getMainLooper()).idle();
        assertNotNull(jobs.getPendingJob(7898));
        // The pending intent's broadcast is taken as the last one the application recorded and
        // handed to a job service built here, rather than waiting for the scheduled job to run.
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Robolectric.buildService(NotificationActionJobService.class).create().get().processAction(sent.get(sent.size() - 1));
    }

    private void awaitNoNotification() throws InterruptedException {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Waits up to 10 seconds for every notification to go, then asserts none is left.
        for (int i = 0; i < 400 && manager.getActiveNotifications().length > 0; i++) {
            Thread.sleep(25);
        }
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void newMailNotificationTapOpensTheAccountsList() throws Exception {
        // The tap opens the message list for the inbox of account a1, titled with the account
        // email set by account().
        newMailNotification().contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageList screen = Robolectric.buildActivity(MessageList.class, opened).setup().get();
        assertEquals("a1@x.example", screen.getSupportActionBar().getTitle());
        assertEquals("INBOX", opened.getStringExtra("folder"));
    }

    /** The next script the engine's page is given while the app waits for its answer, once answered. */
    private static String answerEngine(String before, String body) throws InterruptedException {
        // Waits up to about 5 seconds, idling the main looper, until the last script given to the
        // page differs from before; passing null waits for the first one.
        android.webkit.WebView page = InfraService.getInstance().getWebView();
        String script = before;
        for (int i = 0; i < 500 && (script == null || script.equals(before)); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            script = shadowOf(page).getLastEvaluatedJavascript();
        }
        ((unnamed.ScriptChannel) shadowOf(page).getJavascriptInterface(unnamed.ScriptChannel.NAME))
                .respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), 200, body, null);
        return script;
    }

    @Test
    public void newMailNotificationOffersQuickReplyReadAndDeleteAndAQuickReplyGoesToTheEngine() throws Exception {
        android.app.Notification shown = newMailNotification();
        assertEquals("[Quick reply, Mark read, Delete]", titles(java.util.Arrays.asList(shown.actions)));
        Bundle text = new Bundle();
        // The text is stored under key "extra_voice_reply", the remote input the quick reply
        // button carries, as if the user had typed it.
        text.putCharSequence("extra_voice_reply", "Sounds good");
        Intent typed = new Intent();
        android.app.RemoteInput.addResultsToIntent(shown.actions[0].getRemoteInputs(), typed, text);
        press(shown.actions[0], typed);

        // The reply runs as an exchange: the app asks the engine to begin a reply composition and
        // is given draft d7, then has the typed text turned into HTML, then sets that HTML as the
        // draft content, with '/' escaped, and sends d7.
        String begin = answerEngine(null, "{\"result\":{\"id\":\"d7\"}}");
        assertTrue(begin, begin.contains("beginMessageComposition('a1', 'a1.7', {\"noComposer\":true,\"command\":\"reply\",\"mode\":\"sender\"}"));
        assertTrue(answerEngine(begin, "<p>Sounds good</p>").contains("plainTextToHtml('Sounds good')"));
        for (int i = 0; i < 500 && !InfraBridge.pendingScripts.toString().contains("composeSendDraft('d7'"); i++) {
            Thread.sleep(10);
        }
        assertTrue(InfraBridge.pendingScripts.toString(), InfraBridge.pendingScripts.toString()
                .contains("abstractionBridge.setDraftContent('d7', '<p>Sounds good<\\/p>')"));
        assertTrue(InfraBridge.pendingScripts.toString().contains("composeSendDraft('d7'"));
        awaitNoNotification();
    }

    @Test
    public void readTakesTheNotificationDownAndAMessageNotifiedTwiceIsListedOnce() throws Exception {
        // The second notification repeats the first message's id with a new subject, so after a
        // third message the mark-read press counts 2 messages, not 3; the second script marks the
        // newest message read.
        newMailNotification();
        newMailNotification("a1.7.42", "Lunch at one");
        press(newMailNotification("a1.8.1", "Tea").actions[1], null);
        assertEquals(2, InfraBridge.pendingScripts.size());
        assertTrue(InfraBridge.pendingScripts.get(1), InfraBridge.pendingScripts.get(1).contains("{messageIds: [\"a1.8\"], flag: 'setItemsRead'"));
        assertTrue(Analytics.getRecorded().contains("trackNotificationAction[app, mark_read, a1, 2]"));
        awaitNoNotification();
    }

    @Test
    public void newMailNotificationAndTheWearableOfferTheActionsTheUserSetAndEachDoesItsWork() throws Exception {
        // Phone buttons and wearable actions come from separate settings, so each list shows only
        // its own choices.
        Blue.setNotificationViewActions(java.util.Arrays.asList(Blue.SwipeMenuAction.ARCHIVE, Blue.SwipeMenuAction.REPLY_ALL,
                Blue.SwipeMenuAction.STAR));
        Blue.setWearNotifActions(java.util.Arrays.asList(Blue.SwipeMenuAction.DONE, Blue.SwipeMenuAction.READ));
        android.app.Notification shown = newMailNotification();
        assertEquals("[Archive, Reply all, Star]", titles(java.util.Arrays.asList(shown.actions)));
        java.util.List<android.app.Notification.Action> wearable = new android.app.Notification.WearableExtender(shown).getActions();
        assertEquals("[Done, Mark read]", titles(wearable));
        // Each phone button is pressed in turn, the notification is waited away, and a fresh one
        // is raised for the next press.
        for (int i = 0; i < 3; i++) {
            press(shown.actions[i], null);
            awaitNoNotification();
            shown = newMailNotification();
        }
        // Wearable action 1 is Mark read; its analytics source is android_wear rather than app.
        press(new android.app.Notification.WearableExtender(shown).getActions().get(1), null);
        String sent = InfraBridge.pendingScripts.toString();
        assertTrue(sent, sent.contains("abstractionBridge.archive([\"a1.7\"], \"a1.inbox\")"));
        assertTrue(sent, sent.contains("{messageIds: [\"a1.7\"], flag: 'setItemsStarred', isSet: true"));
        assertTrue(sent, sent.contains("{messageIds: [\"a1.7\"], flag: 'setItemsRead', isSet: true"));
        assertTrue(Analytics.getRecorded().contains("trackNotificationAction[android_wear, mark_read, a1, 1]"));
        Intent compose = null;
        // Reply all opens the compose screen from another thread, so started activities are polled
        // until one whose class name ends in MessageCompose appears.
        for (int i = 0; i < 400 && compose == null; i++) {
            Thread.sleep(25);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            compose = started != null && started.getComponent().getClassName().endsWith("MessageCompose") ? started : null;
        }
        assertEquals(com.belroria.blue.activity.MessageCompose.ComposeAction.REPLY_ALL,
                compose.getSerializableExtra(com.belroria.blue.activity.MessageCompose.EXTRA_ACTION));
    }

    @Test
    public void notificationDeleteTrashesFoundMessagesAndTheRestByUid() throws Exception {
        // One uid starts with the saved account's id and the other with an id no account has; both
        // must end in trash scripts, each uid cut to its first two parts, in separate calls.
        Account account = account("a1");
        java.util.ArrayList<MessageReference> messages = new java.util.ArrayList<>();
        messages.add(new MessageReference("INBOX", "a1.3.17"));
        messages.add(new MessageReference("INBOX", "gone.3.9"));
        Intent action = new Intent("com.belroria.blue.service.NotificationActionService.DELETE_ALL_ACTION")
                .putExtra("account", account.getUuid()).putParcelableArrayListExtra("messages", messages);
        Robolectric.buildService(NotificationActionJobService.class).create().get().processAction(action);
        // The trash scripts are sent from other threads, so this waits up to 5 seconds for two of
        // them.
        for (int i = 0; i < 100 && InfraBridge.pendingScripts.size() < 2; i++) {
            Thread.sleep(50);
        }
        String sent = InfraBridge.pendingScripts.toString();
        assertTrue(sent, sent.contains("abstractionBridge.trash([\"a1.3\"]"));
        assertTrue(sent, sent.contains("abstractionBridge.trash([\"gone.3\"],"));
    }
}
