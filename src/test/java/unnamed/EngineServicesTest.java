/*
 * Plays the engine against the services the app offers it: files, bodies, sockets, HTTP, SQL, send
 * delays, notifications, reminders, connectivity and the first-start hand-over. A request carries
 * an op_id, and the app answers by evaluating window.receiveResponseToInfraFromMobile with a JSON
 * object holding that op_id and a result or an error. response() waits for the answer to a given
 * id by stepping the main looper until such a script appears. setUp resets InfraBridge's static
 * state and registers for SendDelayEvent on EventBus, which tearDown undoes.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.webkit.WebView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.models.InfraAccount;
import com.belroria.blue.provider.utils.inbound.InboundAlarm;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import de.greenrobot.event.EventBus;

/**
 * The services the app gives the engine: the test plays the engine, calling the interface on its
 * WebView with the JSON the engine sends and reading the answers the WebView is given.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Loopback address as text, so the engine is told to connect to a server opened inside the
     * test.
     */
    private final String loopback = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Capacity 5: add throws if a sixth event arrives before any is polled.
     */
    private final BlockingQueue<SendDelayEvent> delays = new ArrayBlockingQueue<>(5);
    private WebView webView;
    private DMInterface engine;

    /**
     * EventBus calls this for each SendDelayEvent; the queue lets the test wait for one across
     * threads.
     */
    public void onEvent(SendDelayEvent event) {
        delays.add(event);
    }

    @Before
    public void setUp() {
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        webView = InfraService.getInstance().getWebView();
        engine = (DMInterface) shadowOf(webView).getJavascriptInterface("DMInterface");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Base64 without line breaks, the form the engine sends and that the assertions compare
     * against.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Creates and saves account a1 from an engine account record, for tests that need the account
     * to exist.
     */
    private Account account() {
        InfraAccount infraAccount = new InfraAccount();
        infraAccount.id = "a1";
        infraAccount.email = "ann@x.com";
        BluePreferences prefs = BluePreferences.getPreferences(context);
        Account account = prefs.newAccount(infraAccount);
        account.save(prefs);
        return account;
    }

    /** Runs the main looper until the WebView is given a script that starts so; waits up to ten seconds. */
    private String awaitScript(String start) throws InterruptedException {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Up to 1000 rounds with 10 ms sleeps between them, about ten seconds, before failing.
        for (int i = 0; i < 1000; i++) {
            while (!looper.isIdle()) {
                String before = shadowOf(webView).getLastEvaluatedJavascript();
                looper.runOneTask();
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                // A reference comparison: a task that evaluates nothing leaves the very same
                // string object, so it is never taken for a new answer.
                if (script != before && script.startsWith(start)) {
                    return script;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no script " + start);
    }

    /** The answer to the engine's request of that id. */
    private JSONObject response(String opId) throws Exception {
        String script = awaitScript("window.receiveResponseToInfraFromMobile({\"op_id\":\"" + opId + "\"");
        // Everything between the first '(' and the final character, the closing ')', is the
        // answer's JSON object.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 1));
    }

    /**
     * Polls until found returns something neither null nor false, idling the main looper before
     * each try, so Boolean conditions and lookups that return null until ready work alike.
     */
    private static <T> T await(Callable<T> found) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            T value = found.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void savedAttachmentIsReadBackAsTheSameBytes() throws Exception {
        // The bytes 0, 1, 0xff and 'x' check that non-text bytes survive the round trip.
        String bytes = Base64.encodeToString(new byte[]{0, 1, (byte) 0xff, 'x'}, Base64.NO_WRAP);
        engine.saveAttachment("{\"op_id\":\"t1\",\"messageId\":\"a1.5\",\"relId\":\"2\",\"fileName\":\"photo.png\",\"base64\":\"" + bytes + "\"}");
        // The saved file keeps the given file name, in a location the app picks.
        String path = response("t1").getJSONObject("result").getJSONObject("address").getString("fullPath");
        assertEquals("photo.png", new File(path).getName());
        // The attachment is found again by message id and relId alone, without the file name.
        engine.getAttachment("{\"op_id\":\"t2\",\"messageId\":\"a1.5\",\"relId\":\"2\"}");
        assertEquals(bytes, response("t2").getString("result"));
        // An unknown relId is answered with an error instead of a result.
        engine.getAttachment("{\"op_id\":\"t3\",\"messageId\":\"a1.5\",\"relId\":\"3\"}");
        assertEquals("file doesn't exist", response("t3").getString("error"));
    }

    @Test
    public void bodyIsReadResponsiveFirstAndMigrationPlaceholdersAreNotKept() throws Exception {
        // With both forms given, the responsive content is what reads back; with only contentBlob,
        // that one is kept.
        engine.saveEmailBody("{\"op_id\":\"b1\",\"messageId\":\"a1.7\",\"contentBlob\":\"<p>full</p>\",\"responsiveContent\":\"<p>fit</p>\"}");
        response("b1");
        engine.saveEmailBody("{\"op_id\":\"b2\",\"messageId\":\"a1.8\",\"contentBlob\":\"<p>only</p>\"}");
        response("b2");
        // A body that is exactly the migration marker is not written, so reading it back fails as
        // a missing file.
        engine.saveEmailBody("{\"op_id\":\"b3\",\"messageId\":\"a1.9\",\"contentBlob\":\"ignoreMe_dm2_migration\"}");
        response("b3");
        engine.getEmailBody("{\"op_id\":\"b4\",\"messageId\":\"a1.7\"}");
        assertEquals("<p>fit</p>", response("b4").getString("result"));
        engine.getEmailBody("{\"op_id\":\"b5\",\"messageId\":\"a1.8\"}");
        assertEquals("<p>only</p>", response("b5").getString("result"));
        engine.getEmailBody("{\"op_id\":\"b6\",\"messageId\":\"a1.9\"}");
        assertEquals("file doesn't exist", response("b6").getString("error"));
        engine.removeEmailBody("{\"op_id\":\"b7\",\"messageId\":\"a1.7\"}");
        response("b7");
        engine.getEmailBody("{\"op_id\":\"b8\",\"messageId\":\"a1.7\"}");
        // After removal, reading the same body answers with an error.
        assertTrue(response("b8").has("error"));
    }

    @Test
    public void systemFileIsSavedCopiedReadByPathAndDeleted() throws Exception {
        // A data URL: the part after "base64," is decoded, and the saved file ends in .png inside
        // a folder named infraAvatars.
        engine.saveSystemFile("{\"op_id\":\"f1\",\"data\":\"data:image/png;base64," + base64("png") + "\"}");
        File avatar = new File(response("f1").getString("result"));
        assertEquals("infraAvatars", avatar.getParentFile().getName());
        assertTrue(avatar.getName().endsWith(".png"));
        File copy = new File(context.getCacheDir(), "copy.png");
        // Paths are passed in full, so the copy can land anywhere, here in the cache dir.
        engine.copyEmailFile("{\"op_id\":\"f2\",\"from\":\"" + avatar + "\",\"to\":\"" + copy + "\"}");
        response("f2");
        engine.getFileByPath("{\"op_id\":\"f3\",\"path\":\"" + copy + "\"}");
        assertEquals(base64("png"), response("f3").getString("result"));
        engine.deleteSystemFile("{\"op_id\":\"f4\",\"data\":\"" + avatar + "\"}");
        response("f4");
        assertFalse(avatar.exists());
        engine.saveSystemFile("{\"op_id\":\"f5\",\"data\":\"\"}");
        // An empty data string is refused with an error instead of writing an empty file.
        assertEquals("base64 data is missing", response("f5").getString("error"));
    }

    @Test
    public void socketCarriesTheEnginesBytesAndHandsTheReplyBack() throws Exception {
        // Port 0 picks a free port; the backlog is 1 because only one connection is made.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            engine.tcpConnect("{\"op_id\":\"c1\",\"socketId\":\"s1\",\"host\":\"" + loopback + "\",\"port\":" + server.getLocalPort()
                    + ",\"ssl\":false,\"no_cert\":false}");
            // accept returns once the app's socket connects; its connect answer is read
            // afterwards.
            Socket peer = server.accept();
            assertFalse(response("c1").has("error"));
            engine.tcpSend("{\"op_id\":\"c2\",\"socketId\":\"s1\",\"base64data\":\"" + base64("a1 NOOP\r\n") + "\"}");
            // Nine bytes, the exact length of "a1 NOOP\r\n", so readFully returns without waiting
            // for more.
            byte[] received = new byte[9];
            new DataInputStream(peer.getInputStream()).readFully(received);
            assertEquals("a1 NOOP\r\n", new String(received, StandardCharsets.UTF_8));
            peer.getOutputStream().write("a1 OK\r\n".getBytes(StandardCharsets.UTF_8));
            // Bytes from the peer come back to the engine as base64 inside an onTcpData call
            // naming the socket.
            assertEquals("abstractionBridge.onTcpData({socketId: 's1'}, '" + base64("a1 OK\r\n") + "')",
                    awaitScript("abstractionBridge.onTcpData"));
            peer.close();
            // Closing the peer makes the app report end of stream through onTcpEnd.
            assertEquals("abstractionBridge.onTcpEnd({socketId: 's1'})", awaitScript("abstractionBridge.onTcpEnd"));
            engine.tcpSend("{\"op_id\":\"c3\",\"socketId\":\"s9\",\"base64data\":\"" + base64("x") + "\"}");
            // A send on an id that was never opened answers with an error naming it.
            assertEquals("socket s9 is not open", response("c3").getString("error"));
        }
    }

    @Test
    public void socketTurnsToTlsBeforeWhatIsSentNextAndChecksTheCertificateUnlessNoCert() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The server key pair is loaded from a test resource with its store password; it backs TLS
        // served over an already accepted plain socket.
        keys.load(getClass().getResourceAsStream("/tls-server.p12"), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            String connect = "{\"op_id\":\"%s\",\"socketId\":\"%s\",\"host\":\"" + loopback + "\",\"port\":" + server.getLocalPort()
                    + ",\"ssl\":%b,\"no_cert\":%b}";
            // s2 starts as plain TCP with certificate checks off.
            engine.tcpConnect(String.format(connect, "u1", "s2", false, true));
            Socket peer = server.accept();
            assertFalse(response("u1").has("error"));
            // The upgrade carries no op_id; the send right after it must already go out over TLS,
            // which the server reads only after its own handshake.
            engine.tcpUpgradeToSecure("{\"socketId\":\"s2\"}");
            engine.tcpSend("{\"op_id\":\"u2\",\"socketId\":\"s2\",\"base64data\":\"" + base64("a2 LOGIN") + "\"}");
            // Wraps the accepted plain socket in server-mode TLS; autoClose true closes the plain
            // socket along with it.
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(peer, null, peer.getPort(), true);
            secure.setUseClientMode(false);
            byte[] received = new byte[8];
            // readFully drives the server-side handshake before it reads any data.
            new DataInputStream(secure.getInputStream()).readFully(received);
            assertEquals("a2 LOGIN", new String(received, StandardCharsets.UTF_8));
            secure.close();

            // The server's certificate is signed by no one the device trusts.
            engine.tcpConnect(String.format(connect, "u3", "s3", true, false));
            // The second connection asks for TLS from the start with checks on; the handshake
            // fails, so the server's IOException is ignored.
            secure = (SSLSocket) tls.getSocketFactory().createSocket(server.accept(), null, 0, true);
            secure.setUseClientMode(false);
            try {
                secure.startHandshake();
            } catch (IOException refused) {
            }
            // With checks on and an untrusted certificate, the connect answer carries an error.
            assertTrue(response("u3").has("error"));
        }
    }

    @Test
    public void requestIsRelayedAndAnsweredWithStatusAndBody() throws Exception {
        // JDK HttpServer on a free loopback port; /echo replies 201 with the request body and the
        // X-Kind header folded into the text.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = ("got " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8) + " as "
                    + exchange.getRequestHeaders().getFirst("X-Kind")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://" + loopback + ":" + server.getAddress().getPort();
            // A headers object is sent as request headers, and body is sent as given.
            engine.sendHTTPS("{\"op_id\":\"h1\",\"url\":\"" + url + "/echo\",\"method\":\"POST\",\"headers\":{\"X-Kind\":\"json\"},\"body\":\"{}\"}");
            JSONObject result = response("h1").getJSONObject("result");
            assertEquals(201, result.getInt("status"));
            assertEquals("got {} as json", result.getString("body"));
            engine.sendHTTPS("{\"op_id\":\"h2\",\"url\":\"" + url + "/missing\"}");
            // With no method or body given, the unmatched path's 404 still arrives as a result
            // carrying that status, not as an error.
            assertEquals(404, response("h2").getJSONObject("result").getInt("status"));
        } finally {
            server.stop(0);
        }
    }

    private JSONArray sqlAnswer(String callbackId, int status) throws Exception {
        // The SQL channel answers by calling MobileBridge.sqlPluginResult with the callback id and
        // a status.
        String script = awaitScript("MobileBridge.sqlPluginResult({ callbackId: " + callbackId + ", status: " + status + ",");
        // Pulls out the argumentsAsJSON value; (?s) lets the dot cross line breaks, and wrapping
        // the value in brackets makes it one JSONArray to index.
        return new JSONArray("[" + script.replaceAll("(?s).*argumentsAsJSON: (.*), keepCallback.*", "$1") + "]");
    }

    @Test
    public void sqlCreatesInsertsAndSelectsTheRowWithNumbersBoundAsNumbers() throws Exception {
        // open takes the database name in its single argument object.
        engine.sqlExec("{\"callbackId\":1,\"methodname\":\"open\",\"arguments\":[{\"name\":\"engine.db\"}]}");
        assertEquals("OK", sqlAnswer("1", SqlCallbackHandler.OK).getString(0));
        // One batch of five statements; each gets a result entry at its own index, whether it
        // succeeded or failed.
        engine.sqlExec("{\"callbackId\":2,\"methodname\":\"backgroundExecuteSqlBatch\",\"arguments\":[{\"dbargs\":{\"dbname\":\"engine.db\"},"
                + "\"executes\":[{\"sql\":\"CREATE TABLE notes (id INTEGER PRIMARY KEY, n, body)\",\"params\":[]},"
                + "{\"sql\":\"INSERT INTO notes (n, body) VALUES (?, ?)\",\"params\":[7,\"hi\"]},"
                + "{\"sql\":\"INSERT INTO notes (n, body) VALUES (?, ?)\",\"params\":[2,null]},"
                + "{\"sql\":\"SELECT id, n, body FROM notes WHERE n > ?\",\"params\":[5]},"
                + "{\"sql\":\"INSERT INTO missing VALUES (1)\",\"params\":[]}]}]}");
        JSONArray results = sqlAnswer("2", SqlCallbackHandler.OK).getJSONArray(0);
        // The first INSERT into the empty table gets row id 1, reported as insertId.
        assertEquals(1, results.getJSONObject(1).getJSONObject("result").getLong("insertId"));
        JSONObject select = results.getJSONObject(3);
        assertEquals("success", select.getString("type"));
        // Only the row with n 7 passes n > 5; the params were bound as numbers, so n compares and
        // comes back as 7, not "7".
        assertEquals("[{\"id\":1,\"n\":7,\"body\":\"hi\"}]", select.getJSONObject("result").getJSONArray("rows").toString());
        assertEquals("error", results.getJSONObject(4).getString("type"));
        engine.sqlExec("{\"callbackId\":3,\"methodname\":\"drop\",\"arguments\":[{}]}");
        // An unknown method name answers with ERROR status and a message naming it.
        assertEquals("unknown call drop", sqlAnswer("3", SqlCallbackHandler.ERROR).getString(0));
    }

    @Test
    public void sendWaitingOutItsUndoDelayIsPostedWithTheDelayFromTheSettings() throws Exception {
        // Bounds the expected end time: it must lie between the start time plus the delay and the
        // current time plus the delay.
        long before = System.currentTimeMillis();
        engine.OUTBOX_HEARTBEAT("{\"messageId\":\"a1.d1\",\"userInitiated\":true,\"status\":\"delay\",\"accountId\":\"a1\"}");
        SendDelayEvent event = delays.poll(10, TimeUnit.SECONDS);
        // The undo delay comes from the same setting the app reads, given in seconds and turned
        // into milliseconds here.
        long delay = Blue.getSendUndoDelaySecondsOption() * 1000L;
        assertEquals("a1", event.accountId);
        assertTrue(event.end >= before + delay && event.end <= System.currentTimeMillis() + delay);
        // The bridge keeps the id of the message whose send is being delayed.
        assertEquals("a1.d1", InfraBridge.draftSendId);
    }

    @Test
    public void newMailTheEngineReportsIsNotifiedOnTheAccountsChannelWithItsSenderAndSubject() throws Exception {
        Account account = account();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        engine.LOCAL_NOTIFICATION_RECEIVE("{\"accountId\":\"a1\",\"id\":\"a1.n1.1\",\"guid\":\"g1\",\"subject\":\"Lunch\","
                + "\"address\":\"bob@y.com\",\"author\":\"Bob Lee\",\"snippet\":\"At noon\",\"unreadMessageCount\":3}");
        // The notification is posted off the test thread, hence await.
        Notification shown = await(() -> notifications.getActiveNotifications().length == 0 ? null
                : notifications.getActiveNotifications()[0].getNotification());
        assertEquals("Bob Lee", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel is named after the account's email.
        assertEquals("ann@x.com", notifications.getNotificationChannel(shown.getChannelId()).getName());

        MessagingController controller = MessagingController.getInstance(context);
        // The cache for the account at index 0 lists the notified messages; the later check relies
        // on this list growing when the second message is notified.
        List<MessageReference> notified = await(() -> controller.getMessageCache(account, 0)).getReferences();
        // New mail that no list holds: its sender and subject are those of the headers the engine saved.
        engine.saveEmailBody("{\"op_id\":\"b1\",\"messageId\":\"a1.n2.1\",\"headers\":\"To: ann@x.com\\r\\n"
                + "From: =?UTF-8?Q?Cy_P=C3=B6?= <cy@z.com>\\r\\nSubject: Tickets\\r\\n for Friday\\r\\n\"}");
        // Waits until the headers are stored, since the new-message report for a1.n2.1 reads its
        // sender and subject from them.
        await(() -> FileStore.readFile("a1.n2.1", FileStore.HEADERS));
        engine.newMessagesArrived("{\"accountId\":\"a1\",\"newMessages\":[\"a1.n2.1\"]}");
        assertTrue(await(() -> notified.size() == 2));
        assertEquals("a1.n2.1", notified.get(1).uid);
        shown = notifications.getActiveNotifications()[0].getNotification();
        // The From name arrives RFC 2047 encoded and is shown decoded, and the folded Subject
        // header is unfolded into one line.
        assertEquals("Cy P\u00f6", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tickets for Friday", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void reminderIsSetForTheEnginesTimeAndShownThen() throws Exception {
        String reminder = "{\"reminderTime\":4102444800000,\"id\":\"a1.c1\",\"subject\":\"Call Bob\",\"timeString\":\"9:00\",\"accountId\":\"%s\"}";
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        InboundAlarm.cancelAlarm(context); // the app's start sets it
        // A reminder for an account the app does not know sets no alarm.
        engine.REMINDERS_UPDATE(String.format(reminder, "unknown"));
        assertNull(alarms.getNextScheduledAlarm());

        account();
        engine.REMINDERS_UPDATE(String.format(reminder, "a1"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires at the engine's reminderTime, in epoch milliseconds, unchanged.
        assertEquals(4102444800000L, alarm.getTriggerAtMs());
        // Firing the alarm's pending intent shows the reminder notification once the looper runs.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        Notification shown = context.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
        assertEquals("Call Bob", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("9:00", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void networkStateIsToldAsWifiCellularOrNone() throws Exception {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        engine.getConnectivityState("{}");
        // The engine never reports ready in this test, so the answer is found as a command in the
        // pending queue.
        assertTrue(await(() -> InfraBridge.pendingScripts.contains("abstractionLayer.setNetworkConnectivity('wifi')")));
        // With no active network, the state is reported as none.
        shadowOf(manager).setActiveNetworkInfo(null);
        engine.getConnectivityState("{}");
        assertTrue(await(() -> InfraBridge.pendingScripts.contains("abstractionLayer.setNetworkConnectivity('none')")));
    }

    @Test
    public void firstEngineStartTakesOverTheAccountsAndReportsTheUpgradeDone() throws Exception {
        account();
        // Clearing the started flag makes the ready call begin handing the saved accounts over.
        MigrationState.started = false;
        final BlockingQueue<Intent> upgrades = new ArrayBlockingQueue<>(5);
        // The upgrade result comes as a local broadcast with this action; the queue carries it
        // across threads.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                upgrades.add(intent);
            }
        }, new IntentFilter("DatabaseUpgradeService.upgradeComplete"));
        engine.ACCOUNTS_LOADED("{}");
        // The hand-over is a waited call: its id is the script's last number, and the test answers
        // it through ScriptChannel.
        String handOver = awaitScript("waitForPromise(abstractionLayer.handleDM2LocalMessages(");
        // The saved accounts are passed as a JSON string of their id and email.
        assertTrue(handOver, handOver.contains("('[{\"id\":\"a1\",\"email\":\"ann@x.com\"}]')"));
        ((ScriptChannel) shadowOf(webView).getJavascriptInterface(ScriptChannel.NAME))
                .respond(Integer.parseInt(handOver.replaceAll(".*, (\\d+)\\)$", "$1")), 200, "true", null);
        // Answering the promise with true sends the upgrade broadcast with infra set to true and
        // leaves the migration finished.
        assertTrue(await(upgrades::poll).getBooleanExtra("infra", false));
        assertTrue(MigrationState.isFinished());
    }
}
