/*
 * Exercises the bridge between the app and the engine page in its WebView, playing the engine by
 * calling the registered DMInterface with JSON. setUp resets InfraBridge's static state, marks
 * every migration step finished and subscribes to EventBus for AccountsUpdatedEvent; tearDown must
 * unsubscribe. Scripts for the engine are posted to the main looper, so scriptsRun steps the
 * looper one task at a time and records the WebView's last evaluated script after each. Engine
 * input taken in off the page's thread is awaited through latches or listener hooks.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.FolderListView;
import com.belroria.blue.provider.EmailProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * The bridge to the mail engine as the application starts it: the test plays the engine, calling the
 * interface the app added to the engine's WebView with the JSON the engine sends.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private WebView webView;
    private DMInterface engine;
    /**
     * Every AccountsUpdatedEvent in arrival order; index 0 and index 1 belong to the first and
     * second sendAccounts call.
     */
    private final List<AccountsUpdatedEvent> accountEvents = new ArrayList<>();
    /**
     * Replaced by sendAccounts before each engine call, so onEvent counts down the latch for that
     * call only.
     */
    private CountDownLatch accountsUpdated;

    /**
     * EventBus finds this handler by its name and parameter type; it runs on the posting thread,
     * which the latch lets the test wait for.
     */
    public void onEvent(AccountsUpdatedEvent event) {
        accountEvents.add(event);
        accountsUpdated.countDown();
    }

    @Before
    public void setUp() {
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        // With every migration step marked done, the ready call sends only the queued commands and
        // the configuration, which the first test counts as exactly three.
        MigrationState.setMigrated(true);
        MigrationState.markMigrationDataStored();
        MigrationState.setLocalFilesDone(true);
        webView = InfraService.getInstance().getWebView();
        engine = (DMInterface) shadowOf(webView).getJavascriptInterface("DMInterface");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private List<String> scriptsRun() {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(getMainLooper());
        // Steps one task at a time instead of idle(), because the shadow keeps only the last
        // evaluated script; a task that evaluates nothing records the previous script again.
        while (!looper.isIdle()) {
            looper.runOneTask();
            scripts.add(shadowOf(webView).getLastEvaluatedJavascript());
        }
        return scripts;
    }

    @Test
    public void commandsWaitForTheEngineAndGoInOrderOnceItIsReady() {
        // The service loads the engine page as soon as it is created.
        assertEquals(InfraService.ENGINE_PAGE, shadowOf(webView).getLastLoadedUrl());
        InfraBridge.syncFolderList("a1");
        InfraBridge.pullToRefresh("a1.inbox");
        // Before the engine reports ready, commands are only queued and nothing reaches the
        // WebView.
        assertTrue(scriptsRun().isEmpty());

        // ACCOUNTS_LOADED marks the engine ready: the queue is flushed in the order the commands
        // were issued, followed by a configuration script.
        engine.ACCOUNTS_LOADED("{}");
        List<String> sent = scriptsRun();
        assertEquals(3, sent.size());
        assertEquals("abstractionLayer.syncFolderList(\"a1\")", sent.get(0));
        assertEquals("abstractionBridge.pullToRefresh(\"a1.inbox\")", sent.get(1));
        // The message argument shows the whole script if the prefix check fails.
        assertTrue(sent.get(2), sent.get(2).startsWith("abstractionBridge.modifyConfig({data:{eas_days_to_sync: 30,"));

        InfraBridge.setAppInForeground(true);
        // Once the engine is ready, a command goes out at once instead of into the queue.
        assertEquals("abstractionLayer.setIsAppInForegroundState('true')", scriptsRun().get(0));
    }

    @Test
    public void aCommandQueuedWhileTheEngineBecomesReadyIsSentAfterThoseBeforeIt() throws Exception {
        // adding opens when the other thread starts adding its a2 command; flushing opens once
        // something iterates the queue, as the flush does.
        final CountDownLatch adding = new CountDownLatch(1);
        final CountDownLatch flushing = new CountDownLatch(1);
        List<String> queue = InfraBridge.pendingScripts;
        // The other thread's command reaches the queue while the engine's ready call empties it.
        InfraBridge.pendingScripts = Collections.synchronizedList(new ArrayList<String>() {
            @Override
            public boolean add(String script) {
                if (script.contains("a2")) {
                    adding.countDown();
                    try {
                        flushing.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {}
                }
                return super.add(script);
            }

            @Override
            public Iterator<String> iterator() {
                flushing.countDown();
                return super.iterator();
            }
        });
        try {
            InfraBridge.syncFolderList("a1");
            Thread other = new Thread(() -> InfraBridge.syncFolderList("a2"));
            other.start();
            // a1 is already queued; the ready call is made only once a2's add is in progress.
            assertTrue(adding.await(10, TimeUnit.SECONDS));
            engine.ACCOUNTS_LOADED("{}");
            other.join(10000);
            List<String> sent = scriptsRun();
            // Whatever the interleaving, a1 must go out before a2, and a2 must not be lost.
            assertEquals("abstractionLayer.syncFolderList(\"a1\")", sent.get(0));
            assertEquals("abstractionLayer.syncFolderList(\"a2\")", sent.get(1));
        } finally {
            // Restores the static queue so later tests use the list the bridge began with.
            InfraBridge.pendingScripts = queue;
        }
    }

    private void sendAccounts(String json) throws InterruptedException {
        // A fresh latch per call, so each wait covers only this call's event.
        accountsUpdated = new CountDownLatch(1);
        engine.ACCOUNT_UPDATE_LIST_EVENT(json);
        assertTrue(accountsUpdated.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void accountListCreatesAndSavesAccountsAndDropsThoseNoLongerListed() throws Exception {
        BluePreferences prefs = BluePreferences.getPreferences(context);
        sendAccounts("[{\"id\":\"a1\",\"email\":\"ann@x.com\"},{\"id\":\"a2\",\"email\":\"bob@y.com\",\"description\":\"Work\"}]");
        // The first list brings accounts the app did not have, so its event is flagged new; the
        // second lists only a known account and is not.
        assertTrue(accountEvents.get(0).isNewAccount);
        assertEquals("ann@x.com", prefs.getAccount("a1").getEmail());
        // The stored uuids follow the engine's list order, comma-joined.
        assertEquals("a1,a2", prefs.getSharedPreferences().getString("accountUuids", null));
        assertEquals("Work", new Account(prefs, "a2").getDescription());

        // Leaving a1 out of the list removes that account, and a2's changed description overwrites
        // the stored one.
        sendAccounts("[{\"id\":\"a2\",\"email\":\"bob@y.com\",\"description\":\"Office\"}]");
        assertFalse(accountEvents.get(1).isNewAccount);
        assertNull(prefs.getAccount("a1"));
        assertEquals("a2", prefs.getSharedPreferences().getString("accountUuids", null));
        assertEquals("Office", new Account(prefs, "a2").getDescription());
    }

    /** Waits until the engine's view has been taken in, which happens off the page's thread. */
    private static CountDownLatch viewTaken(List<InfraListener> listeners) {
        // The hook is appended to the view type's static listener list and counts down when a
        // parsed view is handed to the listeners.
        final CountDownLatch taken = new CountDownLatch(1);
        listeners.add(new InfraListener() {
            @Override
            public boolean consume(Object view) {
                taken.countDown();
                return true;
            }
        });
        return taken;
    }

    private void loadInbox() throws Exception {
        sendAccounts("[{\"id\":\"a1\",\"email\":\"ann@x.com\"}]");
        // The hook is added before the engine call, so a view taken in before the wait begins is
        // not missed.
        CountDownLatch folders = viewTaken(FolderListView.listeners);
        engine.FOLDER_LIST_VIEW("{\"accountId\":\"a1\",\"items\":[{\"id\":\"a1.inbox\",\"type\":\"inbox\",\"serverPath\":\"INBOX\"}]}");
        assertTrue(folders.await(10, TimeUnit.SECONDS));
        CountDownLatch list = viewTaken(ConversationListView.listeners);
        // The second item is a cluster with unreadCount 0 and no hasUnread field, which later
        // reads as read.
        engine.GET_CONVERSATION_LIST_VIEW("{\"uiContextId\":\"default\",\"folderId\":\"a1.inbox\",\"tocMeta\":{\"syncState\":\"synced\"},"
                + "\"items\":[" + conversation("c1", "Lunch", "\"hasUnread\":1") + ","
                + conversation("c2", "Offers", "\"clusterData\":{\"isClustered\":true,\"conversationCount\":3,\"unreadCount\":0}") + "]}");
        assertTrue(list.await(10, TimeUnit.SECONDS));
    }

    /**
     * more is raw JSON appended as the last field, so it must be complete "key":value text; the
     * member list puts the user, marked isYou, after the sender.
     */
    private static String conversation(String id, String subject, String more) {
        return "{\"id\":\"a1." + id + "\",\"folderId\":\"a1.inbox\",\"date\":1700000000000,\"subject\":\"" + subject + "\","
                + "\"conversationMemberData\":[{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"},{\"address\":\"ann@x.com\",\"isYou\":true}],"
                + "\"app\":{\"tidbits\":[{\"id\":\"a1." + id + ".1\",\"author\":{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"}}]}," + more + "}";
    }

    private Cursor inboxRows() {
        // Rows for account a1 are read through the app's content provider at account/a1/messages.
        return context.getContentResolver().query(Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/a1/messages"), null, null, null, null);
    }

    @Test
    public void inboxListFillsTheModelAndReadsAsTheListsRows() throws Exception {
        loadInbox();
        ConversationListView list = ModelStore.getInstance().getListView();
        assertEquals(2, list.items.length);
        // Taking in the list marks account a1 as started in the bridge's startedIds.
        assertTrue(InfraBridge.startedIds.get("a1"));
        assertEquals(list, BluePreferences.getPreferences(context).getAccount("a1").getInboxConversations());
        try (Cursor rows = inboxRows()) {
            assertTrue(rows.moveToFirst());
            assertEquals("Lunch", rows.getString(rows.getColumnIndex("subject")));
            // The date passes through unchanged as epoch milliseconds.
            assertEquals(1700000000000L, rows.getLong(rows.getColumnIndex("date")));
            // sender_list holds an encoded address list that AddressParser turns back into
            // recipients; the first is the tidbit's author.
            Recipient sender = AddressParser.parseList(rows.getString(rows.getColumnIndex("sender_list")))[0];
            assertEquals("bob@y.com", sender.getAddress());
            assertEquals("Bob Lee", sender.getDisplayName());
            assertEquals(0, rows.getInt(rows.getColumnIndex("read")));
            // A cluster with nothing unread reads as read.
            assertTrue(rows.moveToNext());
            assertEquals(1, rows.getInt(rows.getColumnIndex("read")));
        }
    }

    @Test
    public void markingAMessageReadChangesItsRowAheadOfTheEngineAndTellsIt() throws Exception {
        loadInbox();
        engine.ACCOUNTS_LOADED("{}");
        scriptsRun();
        // Marking SEEN on message a1.c1.1 sends setItemsRead for its conversation id, a1.c1, not
        // for the message id.
        MessagingController.getInstance(context).markAnswered(BluePreferences.getPreferences(context).getAccount("a1"),
                "INBOX", "a1.c1.1", MessageFlag.SEEN, true);
        assertEquals("abstractionLayer.setFlag({messageIds: [\"a1.c1\"], flag: 'setItemsRead', isSet: true, updateCache: true})",
                scriptsRun().get(0));
        // The local list is flagged cached and its row already reads as read before the engine
        // answers.
        assertTrue(ModelStore.getInstance().getListView().isCached);
        try (Cursor rows = inboxRows()) {
            assertTrue(rows.moveToFirst());
            assertEquals(1, rows.getInt(rows.getColumnIndex("read")));
        }
        InfraBridge.setFlags(new String[]{"a1.c1"}, MessageFlag.ANSWERED, true, true);
        // An ANSWERED flag produces no script at all.
        assertTrue(scriptsRun().isEmpty());
    }

    @Test
    public void callThatWaitsGetsTheEnginesAnswer() throws Exception {
        // ScriptChannel is the second interface, through which the engine answers calls that wait
        // for a result.
        ScriptChannel channel = (ScriptChannel) shadowOf(webView).getJavascriptInterface(ScriptChannel.NAME);
        // loadConversations blocks until it is answered, so it runs on its own thread while this
        // thread plays the engine.
        Future<Conversation[]> found = Executors.newSingleThreadExecutor().submit(new Callable<Conversation[]>() {
            @Override
            public Conversation[] call() {
                return InfraBridge.loadConversations("a1.7", 5);
            }
        });
        String script = awaitScript();
        assertTrue(script, script.startsWith("waitForPromise(abstractionLayer.loadConversations(\"a1.7\", 5), "));
        // The request id is the script's last number: for a script ending in ", 5), 17)" the
        // greedy regex keeps 17.
        int id = Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1"));
        // Status 200 with a JSON array decodes into Conversation objects.
        channel.respond(id, 200, "[{\"id\":\"a1.7.c1\",\"subject\":\"Hi\"}]", null);
        assertEquals("Hi", found.get(10, TimeUnit.SECONDS)[0].subject);

        found = Executors.newSingleThreadExecutor().submit(new Callable<Conversation[]>() {
            @Override
            public Conversation[] call() {
                return InfraBridge.loadConversations("a1.7", 5);
            }
        });
        script = awaitScript();
        // Status 500 with an error message yields an empty array, not an exception.
        channel.respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), 500, null, "no engine");
        assertEquals(0, found.get(10, TimeUnit.SECONDS).length);
    }

    private String awaitScript() throws InterruptedException {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Waits up to about five seconds for the blocked thread to post its script to the main
        // looper, then runs it.
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        return scriptsRun().get(0);
    }

    @Test
    public void engineResetLoadsItAgainAndCommandsWaitForIt() {
        engine.ACCOUNTS_LOADED("{}");
        scriptsRun();
        // RESET_WORKER replaces the WebView with a new one that loads the engine page again and
        // carries its own DMInterface.
        engine.RESET_WORKER("{}");
        shadowOf(getMainLooper()).idle();
        WebView reloaded = InfraService.getInstance().getWebView();
        assertFalse(reloaded == webView);
        assertEquals(InfraService.ENGINE_PAGE, shadowOf(reloaded).getLastLoadedUrl());
        assertTrue(shadowOf(reloaded).getJavascriptInterface("DMInterface") instanceof DMInterface);
        InfraBridge.syncFolderList("a1");
        // The new engine has not reported ready, so the command stays in the queue.
        assertEquals(1, InfraBridge.pendingScripts.size());
    }
}
