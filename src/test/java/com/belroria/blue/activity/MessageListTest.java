/*
 * Robolectric tests open the main message list, a cluster's screen, the compose screen and the
 * notification action service, while the test plays the mail engine. The engine side is the
 * DMInterface object on the service's WebView: calling its methods with JSON delivers accounts,
 * folders, lists, bodies and message views. The app's side comes back as scripts, read from
 * InfraBridge.pendingScripts or from the WebView's last evaluated script, and scripts that wait on
 * a promise are answered through ScriptChannel with the number that ends them. Results arrive on
 * other threads and on later main-looper turns, so helpers poll with short sleeps and looper
 * idling up to a bound and then assert. setUp resets the bridge and sends one account and two
 * folders before every test.
 */
package com.belroria.blue.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.ConversationListView;
import com.belroria.blue.infra.models.FolderListView;
import com.belroria.blue.service.NotificationActionJobService;
import com.belroria.blue.view.IMailFooterView;
import com.belroria.blue.view.MessageWebView;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AccountsUpdatedEvent;
import unnamed.DMInterface;
import unnamed.FileStore;
import unnamed.InfraBridge;
import unnamed.InfraListener;
import unnamed.InfraService;
import unnamed.MessageListFragment;
import unnamed.Recipient;
import unnamed.ScriptChannel;

import de.greenrobot.event.EventBus;

/**
 * The main screen and a cluster's screen as the app opens them, with the test playing the mail engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    /**
     * The object registered on the service's WebView under "DMInterface"; calling its methods
     * stands in for the engine's callbacks.
     */
    private DMInterface engine;
    /**
     * Answers scripts that wait on a promise, keyed by the number each script ends with.
     */
    private ScriptChannel channel;
    /**
     * Counted down once by onEvent; JUnit makes a new test instance per test, so each test starts
     * with a fresh latch.
     */
    private CountDownLatch accountsUpdated = new CountDownLatch(1);

    /**
     * EventBus subscriber method, live only while setUp has this instance registered.
     */
    public void onEvent(AccountsUpdatedEvent event) {
        accountsUpdated.countDown();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared so scripts queued by earlier tests cannot show up in the index-based checks
        // below.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        engine = (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
        channel = (ScriptChannel) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface(ScriptChannel.NAME);
        // Registering before the account update is sent means the event cannot fire before anyone
        // is listening; unregistering afterwards keeps later events away from this instance.
        EventBus.getDefault().register(this);
        engine.ACCOUNT_UPDATE_LIST_EVENT("[{\"id\":\"a1\",\"email\":\"ann@x.com\"}]");
        assertTrue(accountsUpdated.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(this);
        // The listener is added before the folders are sent, so the latch catches the folder view.
        CountDownLatch folders = taken(FolderListView.listeners);
        // Two folders, inbox and junk; the spam and move tests expect "a1.junk" as the target of
        // their moves.
        engine.FOLDER_LIST_VIEW("{\"accountId\":\"a1\",\"items\":[{\"id\":\"a1.inbox\",\"type\":\"inbox\",\"serverPath\":\"INBOX\"},"
                + "{\"id\":\"a1.junk\",\"type\":\"junk\",\"serverPath\":\"Junk\"}]}");
        assertTrue(folders.await(10, TimeUnit.SECONDS));
    }

    /**
     * Appends a listener that counts down on the first view handed to it and reports true for
     * every view; it stays in the list after the latch opens.
     */
    private static CountDownLatch taken(List<InfraListener> listeners) {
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

    /**
     * Builds one conversation in folder a1.inbox with two members, one marked as the user, and one
     * tidbit sharing its subject. conversation("c1", "Lunch", "\"hasUnread\":1") gives id "a1.c1"
     * with tidbit "a1.c1.1". more is spliced in as the last fields, so it must be JSON members
     * with no leading or trailing comma.
     */
    private static String conversation(String id, String subject, String more) {
        return "{\"id\":\"a1." + id + "\",\"folderId\":\"a1.inbox\",\"date\":1700000000000,\"subject\":\"" + subject + "\","
                + "\"conversationMemberData\":[{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"},{\"address\":\"ann@x.com\",\"isYou\":true}],"
                + "\"app\":{\"tidbits\":[{\"id\":\"a1." + id + ".1\",\"subject\":\"" + subject + "\",\"date\":1700000000000,"
                + "\"author\":{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"}}]}," + more + "}";
    }

    /**
     * Two rows: c1 unread, and c2 clustered under cluster id 7 with a count of 3; the cluster
     * tests build on both numbers.
     */
    private void sendInbox() throws InterruptedException {
        CountDownLatch list = taken(ConversationListView.listeners);
        engine.GET_CONVERSATION_LIST_VIEW("{\"uiContextId\":\"default\",\"folderId\":\"a1.inbox\",\"tocMeta\":{\"syncState\":\"synced\"},"
                + "\"items\":[" + conversation("c1", "Lunch", "\"hasUnread\":1") + ","
                + conversation("c2", "Offers", "\"clusterId\":7,\"clusterData\":{\"isClustered\":true,\"conversationCount\":3}") + "]}");
        assertTrue(list.await(10, TimeUnit.SECONDS));
    }

    /** Runs the main looper until the list has the rows, as the store tells its observers a little later. */
    private static ListView awaitRows(MessageList screen, int count) throws InterruptedException {
        MessageListFragment list = screen.getFragment();
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper each round; the
        // assertion after the loop reports the count actually reached.
        for (int i = 0; i < 250 && list.clusterAdapter.getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, list.clusterAdapter.getCount());
        return list.listView;
    }

    /** The next script the app hands the engine's page while waiting for its answer. */
    private static String awaitScript(String before) throws InterruptedException {
        // Pass null to wait for the first script, or the last script seen to wait for the next
        // one; after about five seconds without a new script it returns before unchanged.
        String script = before;
        for (int i = 0; i < 500 && (script == null || script.equals(before)); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            script = shadowOf(InfraService.getInstance().getWebView()).getLastEvaluatedJavascript();
        }
        return script;
    }

    /** Runs the main looper until the screen shows the message with this key, as it does a little later. */
    private static void awaitOpened(MessageList screen, String key) throws InterruptedException {
        // All three must hold: message view mode, a reference present, and that reference's uid
        // equal to key.
        for (int i = 0; i < 500 && (screen.displayMode != MessageList.DisplayMode.MESSAGE_VIEW
                || screen.getFragment().getReference() == null || !key.equals(screen.getFragment().getReference().uid)); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(MessageList.DisplayMode.MESSAGE_VIEW, screen.displayMode);
        assertEquals(key, screen.getFragment().getReference().uid);
    }

    private void answer(String script, String body) {
        // The regex keeps only the digits in a trailing ", N)", so "waitForPromise(x, 12)" answers
        // request 12 with status 200; a script without that ending is left whole and parseInt
        // throws NumberFormatException.
        channel.respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), 200, body, null);
    }

    @Test
    public void launcherOpensTheAccountsInboxWithTheRowsTheEngineSent() throws Exception {
        Blue.setDatabasesUpToDate();
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        // Clicking the first account makes Accounts start the next screen; that very intent builds
        // MessageList, as the launcher path does.
        shadowOf(accounts.getListView()).performItemClick(0);
        Intent opened = shadowOf(accounts).getNextStartedActivity();
        MessageList screen = Robolectric.buildActivity(MessageList.class, opened).setup().get();
        assertEquals("ann@x.com", screen.getSupportActionBar().getTitle());
        // The screen's last queued script asks the engine to open the account's INBOX by server
        // path, 50 at a time, in the default context.
        assertEquals("abstractionLayer.openFolder(\"a1\", 50, {filter: {\"type\":\"folder\",\"text\":\"INBOX\"} }, \"default\")",
                InfraBridge.pendingScripts.get(InfraBridge.pendingScripts.size() - 1));
        // No rows before the engine has sent any.
        assertTrue(screen.getFragment().isEmpty());

        sendInbox();
        ListView rows = awaitRows(screen, 2);
        shadowOf(getMainLooper()).idle();
        // The c1 row is found at child index 1 of the list.
        View first = rows.getChildAt(1);
        TextView sender = first.findViewById(R.id.sender);
        TextView subject = first.findViewById(R.id.subject);
        assertEquals("Bob Lee", sender.getText().toString());
        assertEquals("Lunch", subject.getText().toString());
        // A plain conversation keeps its cluster toggle hidden.
        assertEquals(View.GONE, first.findViewById(R.id.cluster_toggle).getVisibility());
        View date = first.findViewById(R.id.date);
        // Sender and subject must each take more than half the row, and the sender must end before
        // the date begins; the widths are printed on failure.
        assertTrue(sender.getWidth() + " " + date.getLeft() + " " + first.getWidth(),
                sender.getWidth() > first.getWidth() / 2 && sender.getRight() <= date.getLeft() && subject.getWidth() > first.getWidth() / 2);
    }

    /**
     * Opens MessageList straight from its intent rather than through Accounts, then waits for both
     * inbox rows.
     */
    private MessageList openInbox() throws Exception {
        MessageList screen = Robolectric.buildActivity(MessageList.class,
                MessageList.createIntent(RuntimeEnvironment.getApplication(), screenAccount(), "INBOX")).setup().get();
        sendInbox();
        awaitRows(screen, 2);
        return screen;
    }

    @Test
    public void aTappedRowOrAMessageOpenedAgainShowsItsConversation() throws Exception {
        MessageList screen = openInbox();
        screen.getFragment().listView.getChildAt(1).findViewById(R.id.row_content).performClick();
        String open = awaitScript(null);
        // Opening a row sends openConversation wrapped in waitForPromise, which stays pending
        // until answered.
        assertTrue(open, open.startsWith("waitForPromise(abstractionLayer.openConversation(\"a1.c1\"), "));
        answer(open, "{}");
        awaitOpened(screen, "a1.c1");
        // Once the message shows, the list container is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.message_list_container).getVisibility());

        // Back returns to the list; opening c2 then sends a new script, found by waiting for one
        // that differs from the first.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_list_container).getVisibility());
        screen.getFragment().openMessage(new MessageReference("INBOX", "a1.c2"));
        answer(awaitScript(open), "{}");
        awaitOpened(screen, "a1.c2");
    }

    /** A conversation's page: its messages' views, once shown. */
    private static ViewGroup page(MessageList screen, String key, int messages) throws InterruptedException {
        ViewGroup page = null;
        // idleFor advances the looper clock by 20 ms so delayed posts run too; the page is the
        // view in the pager tagged with the conversation key.
        for (int i = 0; i < 500 && (page == null || page.getChildCount() != messages); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            page = (ViewGroup) screen.conversationPager.pager.findViewWithTag(key);
        }
        // If no view ever carries the tag, page is still null here and this line throws.
        assertEquals(messages, page.getChildCount());
        return page;
    }

    /** The inbox of two conversations, keyed as the engine keys them, with the first opened: the list's view of it shows at once. */
    private MessageList openFirstConversation() throws Exception {
        MessageList screen = Robolectric.buildActivity(MessageList.class,
                MessageList.createIntent(RuntimeEnvironment.getApplication(), screenAccount(), "INBOX")).setup().get();
        CountDownLatch list = taken(ConversationListView.listeners);
        // The replace inserts a folderId into every tidbit so the tidbits carry the engine's keys;
        // both rows are plain conversations.
        engine.GET_CONVERSATION_LIST_VIEW(("{\"uiContextId\":\"default\",\"folderId\":\"a1.inbox\",\"tocMeta\":{\"syncState\":\"synced\"},"
                + "\"items\":[" + conversation("c1", "Lunch", "\"hasUnread\":1") + "," + conversation("c2", "Offers", "\"hasUnread\":0") + "]}")
                .replace("\"author\":{", "\"folderId\":\"a1.inbox\",\"author\":{"));
        assertTrue(list.await(10, TimeUnit.SECONDS));
        awaitRows(screen, 2).getChildAt(1).findViewById(R.id.row_content).performClick();
        // No script is answered here: the doc comment expects the list's own view of the
        // conversation to show at once, as one message.
        page(screen, "a1.c1", 1);
        return screen;
    }

    @Test
    public void anOpenedRowShowsTheMessagesTheEngineSentWithTheFooterUnderTheLast() throws Exception {
        MessageList screen = openFirstConversation();
        // The message view is sent only after the stored body can be read back from FileStore,
        // polled for about five seconds.
        engine.saveEmailBody("{\"op_id\":\"b1\",\"messageId\":\"a1.c1.1\",\"contentBlob\":\"<p>Noon at Rosa's?</p>\"}");
        for (int i = 0; i < 500 && FileStore.readFile("a1.c1.1", FileStore.CONTENT_BODY) == null; i++) {
            Thread.sleep(10);
        }
        // One message with a PDF attachment and a meeting request, whose subject differs from the
        // tidbit's so the test can see the new view arrive.
        engine.MESSAGE_LIST_VIEW_EVENT("{\"uiContextId\":\"default\",\"accountId\":\"a1\",\"convId\":\"a1.c1\","
                + "\"conversation\":{\"id\":\"a1.c1\",\"date\":1700000000000},\"items\":[{\"id\":\"a1.c1.1\",\"accountId\":\"a1\","
                + "\"folderId\":\"a1.inbox\",\"subject\":\"Lunch today\",\"date\":1700000000000,\"author\":{\"address\":\"bob@y.com\"},"
                + "\"attachments\":[{\"relId\":\"2\",\"name\":\"menu.pdf\",\"type\":\"application/pdf\",\"sizeEstimate\":2048}],"
                + "\"meetingRequest\":{\"method\":\"REQUEST\",\"ics\":\"BEGIN:VCALENDAR\"}}]}");
        View message = null;
        // Polls until the page's message shows the subject from the message view rather than the
        // tidbit's subject.
        for (int i = 0; i < 500 && (message == null || !"Lunch today".equals(((TextView) message.findViewById(R.id.subject)).getText().toString())); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            message = page(screen, "a1.c1", 1).getChildAt(0);
        }
        assertEquals("bob@y.com", ((TextView) message.findViewById(R.id.sender)).getText().toString());
        // The body is read out of the iframe srcdoc that MessageWebView holds as its content.
        String body = MessageWebView.unwrapIframeSrcdoc(((MessageWebView) message.findViewById(R.id.message_body)).content);
        assertTrue(body, body.contains("<p>Noon at Rosa's?</p>"));
        // The attachments container holds the file's row first and the invite's web component
        // second, loaded with PAGE_URL.
        TextView attachment = (TextView) ((ViewGroup) message.findViewById(R.id.message_attachments)).getChildAt(0);
        assertTrue(attachment.getText().toString(), attachment.getText().toString().startsWith("menu.pdf"));
        EmailViewComponentWebView invite = (EmailViewComponentWebView) ((ViewGroup) message.findViewById(R.id.message_attachments)).getChildAt(1);
        assertEquals(EmailViewComponentWebView.PAGE_URL, shadowOf((android.webkit.WebView) invite).getLastLoadedUrl());
        // The footer shows and is bound to the last message of the conversation.
        assertEquals(View.VISIBLE, screen.conversationPager.footer.getVisibility());
        assertEquals("a1.c1.1", screen.conversationPager.footer.message.getUid());
    }

    @Test
    public void aReplyTypedInTheFooterNamesTheSenderAndGoesToTheEngineAsTheConversationsReply() throws Exception {
        IMailFooterView footer = openFirstConversation().conversationPager.footer;
        footer.contentEdit.setText("See you there");
        // Typing into the footer makes its floating text name the reply target by the sender's
        // first name, with a trailing space.
        assertEquals("Reply to Bob ", footer.floatingInfoText.getText().toString());
        // Sending takes two answered round trips: beginMessageComposition returns draft id d7,
        // then the next script is answered with the body HTML.
        footer.floatingInfoExpandLayout.performClick();
        String begin = awaitScript(null);
        assertTrue(begin, begin.contains("beginMessageComposition('a1', 'a1.c1', "));
        answer(begin, "{\"result\":{\"id\":\"d7\"}}");
        answer(awaitScript(begin), "<p>See you there</p>");
        // composeSendDraft is queued for d7 some time after the answers, so the test polls for it,
        // then expects the edit field emptied.
        for (int i = 0; i < 500 && !String.valueOf(InfraBridge.pendingScripts).contains("composeSendDraft('d7'"); i++) {
            Thread.sleep(10);
        }
        assertTrue(InfraBridge.pendingScripts.toString(), InfraBridge.pendingScripts.toString().contains("composeSendDraft('d7'"));
        assertEquals("", footer.contentEdit.getText().toString());
        // After sending, the app is also expected to queue clearComments for the conversation's
        // last message.
        for (int i = 0; i < 100 && !String.valueOf(InfraBridge.pendingScripts).contains("clearComments(\"a1\", \"a1.c1.1\""); i++) {
            Thread.sleep(10);
        }
        assertTrue(InfraBridge.pendingScripts.toString(), InfraBridge.pendingScripts.toString().contains("clearComments(\"a1\", \"a1.c1.1\""));
    }

    @Test
    public void aSwipeToTheNextPageOpensTheNextConversation() throws Exception {
        MessageList screen = openFirstConversation();
        // Moving the pager to page 1 shows c2 and is expected to update the open reference and
        // queue openConversation for it.
        screen.conversationPager.pager.setCurrentItem(1);
        View next = page(screen, "a1.c2", 1).getChildAt(0);
        assertEquals("Offers", ((TextView) next.findViewById(R.id.subject)).getText().toString());
        assertEquals("a1.c2", screen.getFragment().getReference().uid);
        assertTrue(InfraBridge.pendingScripts.contains("abstractionLayer.openConversation(\"a1.c2\")"));
    }

    @Test
    public void notificationsSpamAndMoveActionsMoveTheirMessagesAndSnoozeOpensTheMessage() throws Exception {
        // The inbox goes first so the references are known; the expected script names the
        // conversation and folder ids, not the message id or server path.
        sendInbox();
        List<MessageReference> messages = new ArrayList<>();
        messages.add(new MessageReference("INBOX", "a1.c1.1"));
        Robolectric.buildActivity(MessageList.class,
                MessageList.createSpamIntent(RuntimeEnvironment.getApplication(), screenAccount(), messages)).setup();
        // The spam move is queued during setup, as the first script since setUp cleared the list.
        assertEquals("abstractionBridge.move([\"a1.c1\"], \"a1.inbox\", \"a1.junk\")", InfraBridge.pendingScripts.get(0));

        InfraBridge.pendingScripts.clear();
        messages.set(0, new MessageReference("INBOX", "a1.c2.1"));
        MessageList moving = Robolectric.buildActivity(MessageList.class,
                MessageList.createMoveIntent(RuntimeEnvironment.getApplication(), screenAccount(), messages)).setup().get();
        // A move first starts ChooseFolder for a result, with the current folder passed in, and
        // queues no move until a folder comes back.
        Intent choose = shadowOf(moving).getNextStartedActivityForResult().intent;
        assertEquals(ChooseFolder.class.getName(), choose.getComponent().getClassName());
        assertEquals("INBOX", choose.getStringExtra(ChooseFolder.EXTRA_CUR_FOLDER));
        assertFalse(InfraBridge.pendingScripts.toString().contains(".move("));
        // The chosen folder comes back as the server path "Junk", and the expected move names its
        // id "a1.junk".
        shadowOf(moving).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent().putExtra(ChooseFolder.EXTRA_NEW_FOLDER, "Junk"));
        assertEquals("abstractionBridge.move([\"a1.c2\"], \"a1.inbox\", \"a1.junk\")",
                InfraBridge.pendingScripts.get(InfraBridge.pendingScripts.size() - 1));

        MessageList screen = Robolectric.buildActivity(MessageList.class, MessageList.createSnoozeIntent(
                RuntimeEnvironment.getApplication(), "a1.c2.1", "a1", "INBOX", 1700000000000L)).setup().get();
        // A snooze intent opens the message by id; answering its first script lets it show, and
        // the pager's open key is the owning conversation.
        answer(awaitScript(null), "{}");
        awaitOpened(screen, "a1.c2.1");
        assertEquals("a1.c2", screen.conversationPager.openKey);
    }

    @Test
    public void aNotificationsReplyReplyAllAndForwardOfAListedMessageShowItsSenderAndSubject() throws Exception {
        CountDownLatch list = taken(ConversationListView.listeners);
        String tidbit = "{\"id\":\"a1.c1.%s\",\"folderId\":\"a1.inbox\",\"subject\":\"%s\",\"author\":{\"address\":\"%s\",\"name\":\"%s\"}}";
        // One conversation, three members and two tidbits from different senders; the actions
        // below all act on the first tidbit.
        engine.GET_CONVERSATION_LIST_VIEW("{\"uiContextId\":\"default\",\"folderId\":\"a1.inbox\",\"tocMeta\":{\"syncState\":\"synced\"},"
                + "\"items\":[{\"id\":\"a1.c1\",\"folderId\":\"a1.inbox\",\"subject\":\"Lunch\",\"conversationMemberData\":["
                + "{\"address\":\"bob@y.com\",\"name\":\"Bob Lee\"},{\"address\":\"cy@z.com\",\"name\":\"Cy Po\"},{\"address\":\"ann@x.com\",\"isYou\":true}],"
                + "\"app\":{\"tidbits\":[" + String.format(tidbit, 1, "Lunch", "bob@y.com", "Bob Lee") + ","
                + String.format(tidbit, 2, "Re: Lunch", "cy@z.com", "Cy Po") + "]}}]}");
        assertTrue(list.await(10, TimeUnit.SECONDS));
        // The headers are saved and then polled from FileStore; they list two To recipients, one
        // of them the user's own address, and one Cc.
        engine.saveEmailBody("{\"op_id\":\"b1\",\"messageId\":\"a1.c1.1\",\"headers\":\"From: Bob Lee <bob@y.com>\\r\\n"
                + "To: Ann <ann@x.com>, Dee Fox <dee@q.com>\\r\\nCc: Cy Po <cy@z.com>\\r\\nSubject: Lunch\\r\\n\"}");
        for (int i = 0; i < 500 && FileStore.readFile("a1.c1.1", FileStore.HEADERS) == null; i++) {
            Thread.sleep(10);
        }
        // Each row reads action, expected To, expected Cc, expected subject: reply goes to the
        // sender, reply-all adds the other To recipient but not the user and keeps the Cc, and
        // forward has no recipients.
        String[][] actions = {{"REPLY", "Bob Lee <bob@y.com>", "", "Re: Lunch"},
                {"REPLY_ALL", "Bob Lee <bob@y.com>, Dee Fox <dee@q.com>", "Cy Po <cy@z.com>", "Re: Lunch"}, {"FORWARD", "", "", "Fwd: Lunch"}};
        for (String[] action : actions) {
            // The action string is the base name plus the row's action and "_ACTION".
            Robolectric.buildService(NotificationActionJobService.class).create().get().processAction(
                    new Intent("com.belroria.blue.service.NotificationActionService." + action[0] + "_ACTION")
                            .putExtra("account", "a1").putExtra("message", new MessageReference("INBOX", "a1.c1.1")));
            Intent compose = null;
            // getNextStartedActivity takes started intents one at a time, so the loop skips any
            // that are not MessageCompose until one appears.
            for (int i = 0; i < 500 && (compose == null || !MessageCompose.class.getName().equals(compose.getComponent().getClassName())); i++) {
                Thread.sleep(10);
                compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            MessageCompose screen = Robolectric.buildActivity(MessageCompose.class, compose).setup().get();
            assertEquals(action[1], screen.to.getText().toString());
            assertEquals(action[2], screen.cc.getText().toString());
            assertEquals(action[3], screen.subject.getText().toString());
        }
    }

    @Test
    public void refreshAsksTheEngineToSyncTheListsFolderAndShowsProgressMeanwhile() throws Exception {
        MessageList screen = openInbox();
        InfraBridge.pendingScripts.clear();
        shadowOf(screen).clickMenuItem(R.id.refresh);
        View progress = screen.findViewById(R.id.list_progress);
        // The progress view shows at once on refresh and is expected to hide again after a while.
        assertEquals(View.VISIBLE, progress.getVisibility());
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        // The refresh must be the only script queued, pulling the list's folder by id.
        assertEquals("[abstractionBridge.pullToRefresh(\"a1.inbox\")]", InfraBridge.pendingScripts.toString());
    }

    @Test
    public void clusterRowOpensToShowItsCardsAndClosesAgain() throws Exception {
        MessageList screen = openInbox();
        ListView rows = screen.getFragment().listView;
        // Child 2 is the clustered c2 row; its tag holds the row's ClusterRow state.
        View row = rows.getChildAt(2);
        ImageView arrow = (ImageView) row.findViewById(R.id.cluster_toggle);
        MessageListFragment.ClusterRow cluster = (MessageListFragment.ClusterRow) row.getTag();

        arrow.performClick();
        String load = awaitScript(null);
        // Opening asks the engine for the cluster "a1.7" from the conversation's date, waiting on
        // the answer.
        assertTrue(load, load.startsWith("waitForPromise(abstractionLayer.loadConversations(\"a1.7\", 1700000000000), "));
        answer(load, "[" + conversation("c3", "Sale", "\"hasUnread\":1") + "," + conversation("c4", "Coupon", "\"hasUnread\":0") + "]");
        ShadowLooper looper = shadowOf(getMainLooper());
        for (int i = 0; i < 500 && !cluster.isOpened; i++) {
            Thread.sleep(10);
            looper.idle();
        }
        // Another 300 ms of looper time lets the opening finish before sizes are read.
        looper.idleFor(Duration.ofMillis(300));
        assertTrue(cluster.isOpened);
        RecyclerView cards = (RecyclerView) cluster.previewView;
        // The card adapter is expected to hold three items, though only two conversations were
        // answered.
        assertEquals(3, cards.getAdapter().getItemCount());
        View card = cards.getChildAt(0);
        TextView subject = card.findViewById(R.id.preview_subject);
        assertEquals("Sale", subject.getText().toString());
        assertTrue(subject.getWidth() + "x" + subject.getHeight() + " at " + subject.getTop() + " in " + card.getWidth() + "x" + card.getHeight(),
                subject.getWidth() > card.getWidth() / 2 && subject.getBottom() <= card.getHeight());
        assertEquals(R.drawable.cluster_minus, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        arrow.performClick();
        // Closing sends a further script too, answered with an empty list.
        answer(awaitScript(load), "[]");
        for (int i = 0; i < 500 && cluster.isOpened; i++) {
            Thread.sleep(10);
            looper.idleFor(Duration.ofMillis(50));
        }
        assertFalse(cluster.isOpened);
        // Closed, the row's expand view is back to the fragment's collapsed height.
        assertEquals(MessageListFragment.getCollapsedHeight(screen.getFragment()), cluster.expandView.getLayoutParams().height);
        assertEquals(R.drawable.cluster_plus, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    private static unnamed.Account screenAccount() {
        // Account "a1" exists because setUp sent it from the engine.
        return com.belroria.blue.BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccount("a1");
    }

    private ClusterMessageList openCluster() throws Exception {
        // The cluster screen is built through PeopleMessageList's intent helper with the cluster's
        // sender and cluster id 7; the title shows the sender's name.
        ClusterMessageList screen = Robolectric.buildActivity(ClusterMessageList.class,
                PeopleMessageList.createIntent(RuntimeEnvironment.getApplication(), ClusterMessageList.class, screenAccount(),
                        new Recipient("deals@shop.com", "Shop"), 7, 0)).setup().get();
        assertEquals("Shop", screen.getTitleViews(false).titleView.getText().toString());
        // Cleared so each cluster test sees only the scripts its own actions queue.
        InfraBridge.pendingScripts.clear();
        return screen;
    }

    /**
     * Clicks the first bottom-bar item whose text equals title, and fails with the title when none
     * does.
     */
    private static void tapBar(ClusterMessageList screen, String title) {
        ViewGroup items = screen.bottomBar.itemsView;
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void clusterMarkAllReadSendsTheFlagForTheClusterOnlyWhenConfirmed() throws Exception {
        // The inbox sent here holds the cluster with a count of 3, which the confirmation below
        // quotes.
        sendInbox();
        ClusterMessageList screen = openCluster();
        tapBar(screen, "Mark all read");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Mark all 3 messages of this group read?", shadowOf(confirm).getMessage().toString());
        // Cancelling queues nothing.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(InfraBridge.pendingScripts.isEmpty());

        tapBar(screen, "Mark all read");
        confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming queues exactly one script, marking cluster 7 of account a1 read in the
        // default context.
        assertEquals(1, InfraBridge.pendingScripts.size());
        assertEquals("abstractionBridge.clusterSetItemsRead(\"a1.7\", 7, \"a1\", \"default\")", InfraBridge.pendingScripts.get(0));
    }

    @Test
    public void clusterScreenShowsItsOwnListAndItsConfirmationsCountIt() throws Exception {
        ClusterMessageList screen = openCluster();
        CountDownLatch list = taken(ConversationListView.listeners);
        // This list is keyed by the cluster's folder id "a1.7" and holds three rows.
        engine.GET_CONVERSATION_LIST_VIEW(("{\"uiContextId\":\"default\",\"folderId\":\"a1.7\",\"tocMeta\":{\"syncState\":\"synced\"},\"items\":["
                + conversation("c3", "Sale", "\"hasUnread\":1") + "," + conversation("c4", "Coupon", "\"hasUnread\":0") + ","
                + conversation("c5", "Outlet", "\"hasUnread\":0") + "]}").replace("a1.inbox.c", "a1.c"));
        assertTrue(list.await(10, TimeUnit.SECONDS));
        View row = awaitRows(screen, 3).getChildAt(0);
        assertEquals("Sale", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        // No inbox is sent in this test, so the expected count of 3 matches the three rows of this
        // list.
        tapBar(screen, "Delete all");
        assertEquals("Delete all 3 messages of this group?",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void clusterEditAvatarInTheBarPicksAPicture() throws Exception {
        ClusterMessageList screen = openCluster();
        tapBar(screen, "Edit avatar");
        // Edit avatar asks for a picture through ACTION_GET_CONTENT, started for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void reportMismatchSendsTheMailToTheHelpAddressWithTheChosenOption() throws Exception {
        ClusterMessageList screen = openCluster();
        tapBar(screen, "Report mismatch");
        // Choosing item 1 begins a new draft on the account, answered with draft id d1.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        String begin = awaitScript(null);
        assertTrue(begin, begin.startsWith("waitForPromise(abstractionLayer.beginMessageComposition('a1', "));
        answer(begin, "{\"result\":{\"id\":\"d1\"}}");
        for (int i = 0; i < 500 && !String.valueOf(InfraBridge.pendingScripts).contains("composeSendDraft"); i++) {
            Thread.sleep(10);
        }
        List<String> sent = new ArrayList<>(InfraBridge.pendingScripts);
        // The draft's recipients are set first and include the help address.
        assertTrue(sent.toString(), sent.get(0).startsWith("abstractionBridge.setDraftRecipients('d1', {\"to\":[{"));
        assertTrue(sent.get(0), sent.get(0).contains("help@mailer.example"));
        // The test pairs clicked item 1 with header value '1' and expects the cluster sender's
        // address as a second header.
        assertTrue(sent.toString(), sent.contains("MobileBridge.addDraftHeader('d1', 'X-Desk-Cluster-Mismatch-Value', '1')"));
        assertTrue(sent.toString(), sent.contains("MobileBridge.addDraftHeader('d1', 'X-Desk-Cluster-Mismatch-Address', 'deals@shop.com')"));
        // Sending the draft is the last queued script.
        assertTrue(sent.get(sent.size() - 1).startsWith("abstractionBridge.composeSendDraft('d1'"));
    }
}
