/*
 * Checks the reply footer shown under an open message, built in a bare host activity with an
 * account taken from the app's preferences. One test shows the footer's mode following each
 * message's uid until a mode is picked by hand. The other sends a typed reply and follows the
 * scripts it hands to the engine's WebView. It pumps the main looper one task at a time and
 * answers each call through the script channel by its numeric id.
 */
package com.belroria.blue.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account;
import unnamed.InfraBridge;
import unnamed.InfraService;
import unnamed.LocalFolderStore;
import unnamed.Message;
import unnamed.Recipient;
import unnamed.ScriptChannel;

/** The reply footer under an open message: its mode follows the message, and a typed reply goes out through the controller. */
@RunWith(RobolectricTestRunner.class)
public class FooterTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private Account account;

    /**
     * The footer is built over a layout that holds a view with the bottom toolbar id. Its
     * account's address matches one of the test message's recipients.
     */
    private IMailFooterView footer() {
        RelativeLayout screen = new RelativeLayout(host);
        View toolbar = new View(host);
        toolbar.setId(R.id.conversation_bottom_toolbar);
        screen.addView(toolbar);
        host.setContentView(screen);
        IMailFooterView footer = new IMailFooterView(host, true, screen);
        account = BluePreferences.getPreferences(host).newAccount();
        account.setEmail("me@x.com");
        footer.setAccount(account);
        return footer;
    }

    /**
     * Every message has Ann as sender and Me, Bob and Cy as To recipients; only the uid differs.
     */
    private LocalFolderStore.LocalMessage message(String key) {
        LocalFolderStore.LocalMessage message = account.getLocalStore().new LocalMessage();
        message.uid = key;
        message.setFrom(new Recipient("ann@y.com", "Ann Lee"));
        message.setRecipients(Message.RecipientType.TO, new Recipient[]{new Recipient("me@x.com", "Me"),
                new Recipient("bob@y.com", "Bob Ray"), new Recipient("cy@y.com", "Cy Po")});
        return message;
    }

    @Test
    public void modeFollowsEachMessageUntilTheUserChooses() {
        IMailFooterView footer = footer();
        // A uid with the BLUE_LOCAL:IMAIL: prefix selects iMail mode. The hint names Bob and
        // counts Ann and Cy as 2 others, leaving out the account's own address.
        footer.setMessage(message("BLUE_LOCAL:IMAIL:a1.c1.1"));
        assertTrue(footer.imailRadio.isChecked());
        assertEquals(IMailFooterView.FooterMode.IMAIL, footer.getFooterMode());
        assertEquals("iMail to:\nBob +2 others", footer.contentEdit.getHint().toString());

        // A plain uid switches the footer to email mode.
        footer.setMessage(message("a1.c2.1"));
        assertTrue(footer.emailRadio.isChecked());
        assertEquals(IMailFooterView.FooterMode.EMAIL, footer.getFooterMode());

        // Once the user taps a mode, later messages no longer change it; a1.c3.1 would otherwise
        // give email.
        footer.imailSelectLayout.performClick();
        footer.setMessage(message("a1.c3.1"));
        assertEquals(IMailFooterView.FooterMode.IMAIL, footer.getFooterMode());
    }

    @Test
    public void typedEmailReplyGoesThroughTheControllerAndTheTextClears() throws Exception {
        // The bridge's state and queue are static, so both are cleared first; otherwise earlier
        // scripts could be counted among the drafts below.
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        WebView engineView = InfraService.getInstance().getWebView();
        IMailFooterView footer = footer();
        footer.setMessage(message("a1.c2.1"));
        footer.contentEdit.setText("See you at one");
        assertEquals(View.VISIBLE, footer.sendButton.getVisibility());
        // Bob and Cy are named and +1 counts Ann; the account's own address is not counted.
        assertEquals("Reply to Bob, Cy +1", footer.floatingInfoText.getText().toString());

        footer.sendButton.performClick();
        assertEquals("", footer.contentEdit.getText().toString());
        assertEquals(View.GONE, footer.sendButton.getVisibility());
        String begin = nextScript(engineView);
        // The conversation id is the uid without its last dot part, so a1.c2.1 gives a1.c2.
        // contains is used because the script also carries the trailing call id.
        assertTrue(begin, begin.contains("beginMessageComposition('" + account.getUuid()
                + "', 'a1.c2', {\"noComposer\":true,\"command\":\"reply\",\"mode\":\"sender\"})"));
        // Answering with draft id d7 lets the flow go on, and d7 names the draft in every later
        // command.
        answer(engineView, begin, "{\"result\":{\"id\":\"d7\"}}");
        String html = nextScript(engineView);
        assertTrue(html, html.contains("abstractionLayer.plainTextToHtml('See you at one')"));
        // The HTML answer reaches setDraftContent with its slash escaped as <\/p>.
        answer(engineView, html, "<p>See you at one</p>");
        // The engine has not said it is ready: the draft's commands wait for it, in order.
        List<String> drafts = new ArrayList<>();
        // Polls up to 500 times, 10 ms apart, until two draft commands are queued, scanning a
        // fresh copy of the queue on each pass.
        for (int i = 0; i < 500 && drafts.size() < 2; i++) {
            Thread.sleep(10);
            drafts.clear();
            for (String script : new ArrayList<>(InfraBridge.pendingScripts)) {
                if (script.contains("Draft")) {
                    drafts.add(script);
                }
            }
        }
        assertEquals("abstractionBridge.setDraftContent('d7', '<p>See you at one<\\/p>')", drafts.get(0));
        assertTrue(drafts.get(1).startsWith("abstractionBridge.composeSendDraft('d7'"));
    }

    /**
     * The script nextScript last returned, compared by reference so the same evaluated script
     * isn't handed out twice.
     */
    private String lastScript;

    /** The next script the engine is given, but the notes of a comment being written, which go out on their own time. */
    private String nextScript(WebView engineView) throws InterruptedException {
        // Each round either runs one posted task or, when the looper is idle, waits 10 ms for
        // background work to post more; after 500 rounds it returns null.
        ShadowLooper looper = shadowOf(getMainLooper());
        for (int i = 0; i < 500; i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            looper.runOneTask();
            String script = shadowOf(engineView).getLastEvaluatedJavascript();
            if (script != null && script != lastScript && !script.contains("Comments(")) {
                lastScript = script;
                return script;
            }
        }
        return null;
    }

    private static void answer(WebView engineView, String script, String body) {
        ScriptChannel channel = (ScriptChannel) shadowOf(engineView).getJavascriptInterface(ScriptChannel.NAME);
        // The call id is the script's last argument; for a script ending in ", 12)" the pattern
        // keeps 12. The reply goes out with status 200, the given body and null as the last
        // argument.
        channel.respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), 200, body, null);
    }
}
