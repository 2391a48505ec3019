/*
 * Checks how the list screen reacts to the two kinds of answer from GemCheckCallback. An account
 * list is first pushed through the engine's JavaScript interface, and the test waits on an
 * event-bus event before reading the stored account and opening the screen for it. A refusal with
 * code G429 must add the premium_popup fragment and leave the screen on the message list. An
 * allowed answer must make the WebView evaluate an openConversation script, and once that script's
 * call is answered the screen must switch to the message view.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The answer of the AI summary's access check, as the list's screen takes it. */
@RunWith(RobolectricTestRunner.class)
public class GemCheckTest {
    /**
     * Count of one, released by the first AccountsUpdatedEvent, so the test reads the account only
     * after the engine's list has been stored.
     */
    private final CountDownLatch accountsUpdated = new CountDownLatch(1);

    /**
     * Called by the greenrobot EventBus while this instance is registered, on whatever thread
     * posts the event, hence the latch rather than a plain field.
     */
    public void onEvent(AccountsUpdatedEvent event) {
        accountsUpdated.countDown();
    }

    @Test
    public void aReachedLimitShowsThePlansAndOtherAnswersOpenTheConversation() throws Exception {
        // Clears bridge state and queued scripts so that scripts from earlier tests cannot be
        // mistaken for this one's.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        DMInterface engine = (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
        ScriptChannel channel = (ScriptChannel) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface(ScriptChannel.NAME);
        // Registered before the list is pushed so the update event cannot be missed.
        de.greenrobot.event.EventBus.getDefault().register(this);
        engine.ACCOUNT_UPDATE_LIST_EVENT("[{\"id\":\"a1\",\"email\":\"ann@x.com\"}]");
        assertTrue(accountsUpdated.await(10, TimeUnit.SECONDS));
        // Unregistered so the bus keeps no reference to this test instance after it ends.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        Account account = com.belroria.blue.BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccount("a1");
        MessageList screen = Robolectric.buildActivity(MessageList.class,
                MessageList.createIntent(RuntimeEnvironment.getApplication(), account, "INBOX")).setup().get();
        MessageListFragment list = screen.getFragment();
        // Points the list at conversation a1.c1, the same key the callbacks are given.
        list.reference = new MessageReference("INBOX", "a1.c1");

        new GemCheckCallback(list, GemManager.getInstance(), "a1.c1").onGemCheckResponse(false, "G429");
        // Runs the main-looper tasks the callback posted, such as the fragment transaction that
        // adds the popup.
        shadowOf(getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("premium_popup"));
        assertEquals(MessageList.DisplayMode.MESSAGE_LIST, screen.displayMode);

        // Kept so the loop below can tell a new script from one evaluated before the callback.
        String before = shadowOf(InfraService.getInstance().getWebView()).getLastEvaluatedJavascript();
        new GemCheckCallback(list, GemManager.getInstance(), "a1.c1").onGemCheckResponse(true, null);
        String script = before;
        // Polls up to 500 times at 10 ms, about five seconds, running the main looper each time,
        // because the script may be produced off the test thread.
        for (int i = 0; i < 500 && (script == null || script.equals(before)); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            script = shadowOf(InfraService.getInstance().getWebView()).getLastEvaluatedJavascript();
        }
        assertTrue(script, script.startsWith("waitForPromise(abstractionLayer.openConversation("));
        // The regex keeps only the digits before the final ")", so a script ending in ", 12)"
        // answers call 12 with status 200.
        channel.respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), 200, "{}", null);
        // Same five-second polling, now waiting for the answered call to change the display mode.
        for (int i = 0; i < 500 && screen.displayMode != MessageList.DisplayMode.MESSAGE_VIEW; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(MessageList.DisplayMode.MESSAGE_VIEW, screen.displayMode);
    }
}
