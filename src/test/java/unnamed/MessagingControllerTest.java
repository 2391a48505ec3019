/*
 * Drives MessagingController actions and checks the scripts they hand the engine's WebView,
 * answering the calls those scripts wait on through the ScriptChannel interface. Before each test
 * the bridge is reset and marked ready, and account a1 is created with one inbox folder. scripts()
 * runs the main looper task by task and records the last evaluated script after each, and answer()
 * replies to the call whose number ends a script. The tests cover folder create, rename and delete
 * with their listener callbacks, trash, archive and flag actions, a quick reply sent in three
 * engine round trips, and a new-mail notification with its message cache.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.infra.models.InfraFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The controller's mail actions as screens, dialogs and notifications call them: the test plays the
 * engine, reading the scripts the engine's WebView is given and answering through its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One controller instance is used by all tests in this class.
     */
    private final MessagingController controller = MessagingController.getInstance(context);
    private WebView webView;
    private Account account;

    @Before
    public void setUp() {
        // Leftover bridge state and queued scripts would otherwise surface as this test's first
        // script.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        webView = InfraService.getInstance().getWebView();
        InfraBridge.markReady();
        InfraAccount infraAccount = new InfraAccount();
        infraAccount.id = "a1";
        infraAccount.email = "ann@x.com";
        account = BluePreferences.getPreferences(context).newAccount(infraAccount);
        InfraFolder inbox = new InfraFolder();
        inbox.id = "a1.inbox";
        inbox.type = InfraFolder.FolderType.inbox;
        inbox.serverPath = "INBOX";
        account.getLocalStore().setFolders(new InfraFolder[]{inbox});
        // Drains whatever setup posted, so each test's first recorded script is its own.
        scripts(0);
    }

    /** The scripts the WebView is given, waiting up to five seconds for the first. */
    private List<String> scripts(int timeoutMs) {
        ShadowLooper looper = shadowOf(getMainLooper());
        // With 5000 the loop sleeps at most 500 times in 10 ms steps while the looper is idle, and
        // with 0 it does not wait at all.
        for (int i = 0; i < timeoutMs / 10 && looper.isIdle(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        List<String> scripts = new ArrayList<>();
        // A task that evaluates no script records the previous script again, so the list can hold
        // repeats.
        while (!looper.isIdle()) {
            looper.runOneTask();
            scripts.add(shadowOf(webView).getLastEvaluatedJavascript());
        }
        return scripts;
    }

    /** Answers the waiting call the script made, as the engine does. */
    private void answer(String script, int status, String body, String error) {
        // (?s) lets the dot cross line breaks in multi-line scripts, and the number before the
        // final ")" is the call id the channel expects.
        int id = Integer.parseInt(script.replaceAll("(?s).*, (\\d+)\\)$", "$1"));
        ((ScriptChannel) shadowOf(webView).getJavascriptInterface(ScriptChannel.NAME)).respond(id, status, body, error);
    }

    @Test
    public void folderDialogsCreateRenameAndDeleteThroughTheEngineAndHearTheOutcome() throws Exception {
        // Room for the three outcomes this test waits for, one per folder action.
        final BlockingQueue<String> heard = new ArrayBlockingQueue<>(3);
        ActionListener listener = new ActionListener() {
            @Override
            public void onFolderCreated(boolean success, String folderName, String error) {
                heard.add("created " + success + " " + folderName + " " + error);
            }

            @Override
            public void onFolderRenamed(boolean success, String oldName, String newName, String error) {
                heard.add("renamed " + success + " " + oldName + " " + newName);
            }

            @Override
            public void onFolderDeleted(boolean success, String folderName, String error) {
                heard.add("deleted " + success + " " + folderName + " " + error);
            }
        };
        // As its script shows, this call asks the engine to create folder Work for account a1.
        controller.fetchMessageBackground(account, "Work", listener);
        String script = scripts(5000).get(0);
        assertTrue(script, script.startsWith("waitForPromise(abstractionLayer.editFolder('a1', { action: 'CREATE', path: 'Work'}), "));
        answer(script, 200, "{}", null);
        // poll waits up to five seconds, since the listener is called only once the channel's
        // answer has been handled.
        assertEquals("created true Work null", heard.poll(5, TimeUnit.SECONDS));

        controller.loadRemoteContent(account, "INBOX", "Main", listener);
        script = scripts(5000).get(0);
        // The folder name INBOX is turned into its id a1.inbox for the rename.
        assertTrue(script, script.contains("{ action: 'EDIT', folderId: 'a1.inbox', newName: 'Main'}"));
        answer(script, 200, "{}", null);
        assertEquals("renamed true INBOX Main", heard.poll(5, TimeUnit.SECONDS));

        controller.fetchFolderAsync(account, "INBOX", listener);
        script = scripts(5000).get(0);
        assertTrue(script, script.contains("{ action: 'DELETE', folderId: 'a1.inbox'}"));
        // A failed answer reaches the listener as success false, with the engine's error text
        // passed through.
        answer(script, 500, null, "not empty");
        assertEquals("deleted false INBOX not empty", heard.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void notificationActionsTrashArchiveAndFlagTheirMessages() throws Exception {
        LocalFolderStore store = account.getLocalStore();
        LocalFolderStore.LocalMessage first = store.new LocalMessage(new MessageBase(), "a1.c1.1", store.findFolderByKey("a1.inbox"));
        LocalFolderStore.LocalMessage second = store.new LocalMessage(new MessageBase(), "a1.c2.4", store.findFolderByKey("a1.inbox"));
        controller.markAsRead(new ArrayList<Message>(Arrays.asList(first, second)), null);
        // The message keys a1.c1.1 and a1.c2.4 become conversation ids a1.c1 and a1.c2 by dropping
        // the last part, and the folder key is sent alongside. Waiting 0 ms is enough here because
        // the task is already queued.
        assertEquals("abstractionBridge.trash([\"a1.c1\",\"a1.c2\"], \"a1.inbox\")", scripts(0).get(0));

        // As the script shows, this call archives the conversation of the first message.
        controller.refreshMessages(account, account.getInboxFolderName(), new ArrayList<Message>(Arrays.asList(first)), "a1", null);
        assertEquals("abstractionBridge.archive([\"a1.c1\"], \"a1.inbox\")", scripts(0).get(0));

        // A FLAGGED set on a single message key becomes a setItemsStarred edit with isSet true.
        controller.markAnswered(account, "INBOX", "a1.c1.1", MessageFlag.FLAGGED, true);
        assertTrue(scripts(0).get(0).contains("flag: 'setItemsStarred', isSet: true"));
    }

    @Test
    public void quickReplyComposesAReplyToTheConversationAndSendsIt() throws Exception {
        LocalFolderStore store = account.getLocalStore();
        // The message has no folder, yet the reply is still composed from its conversation id.
        controller.setMessageFlag(account, store.new LocalMessage(new MessageBase(), "a1.c1.1", null), "On my way");
        String script = scripts(5000).get(0);
        assertTrue(script, script.startsWith("waitForPromise(abstractionLayer.beginMessageComposition('a1', 'a1.c1', "));
        assertTrue(script, script.contains("\"mode\":\"sender\""));
        // The id d7 in the answer names the draft used by the following scripts.
        answer(script, 200, "{\"result\":{\"id\":\"d7\"}}", null);
        script = scripts(5000).get(0);
        assertTrue(script, script.contains("plainTextToHtml('On my way')"));
        // The HTML returned by the conversion becomes the draft body.
        answer(script, 200, "<p>On my way</p>", null);
        List<String> sent = scripts(5000);
        // The "/" in the HTML is escaped as "\/" inside the script string, and setting the content
        // comes before sending.
        assertEquals("abstractionBridge.setDraftContent('d7', '<p>On my way<\\/p>')", sent.get(0));
        assertTrue(sent.get(1), sent.get(1).startsWith("abstractionBridge.composeSendDraft('d7', {delay: "));
    }

    @Test
    public void newMailNotificationKeepsItsMessagesUntilTheAccountIsOpened() {
        LocalFolderStore store = account.getLocalStore();
        LocalFolderStore.LocalMessage message = store.new LocalMessage(new MessageBase(), "a1.c1.1", store.findFolderByKey("a1.inbox"));
        message.setSubject("Lunch");
        message.setFrom(new Recipient("bob@y.com", "Bob Lee"));
        MessagingController.SyncOptions options = new MessagingController.SyncOptions();
        options.notify = true;
        controller.notifyAccountNewMail(context, account, message, 1, false, options, true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification title is the sender's display name, not the address.
        assertEquals("Bob Lee", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        assertEquals("a1.c1.1", controller.getMessageCache(account, 0).getReferences().get(0).uid);
        // The cache records the message's key and the name of its folder.
        assertEquals("INBOX", controller.getMessageCache(account, 0).getReferences().get(0).folderName);

        // Clearing removes both the notifications and the account's message cache.
        controller.clearNotificationsFor(context, account);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertNull(controller.getMessageCache(account, 0));
    }
}
