/*
 * Robolectric tests of MessageCompose opened as reply-all, as forward and from a contact, and of
 * sending, with the test answering for the engine. Compose sends its first request from a worker
 * thread; answerEngine waits for that request to reach the main looper, runs it, and answers
 * through ScriptChannel with the id cut from the script's tail. The draft commands that follow are
 * queued in InfraBridge.pendingScripts, and draftCommandsUntil polls a copy of that queue. setUp
 * resets the bridge so each test sees only its own scripts.
 */
package com.belroria.blue.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraAttachment;
import com.belroria.blue.infra.models.InfraMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account;
import unnamed.InfraBridge;
import unnamed.InfraService;
import unnamed.LocalFolderStore;
import unnamed.Message;
import unnamed.Recipient;
import unnamed.ScriptChannel;

/** The compose screen as replies, forwards and a contact's compose open it, and its sending through the engine. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    private Account account;
    /**
     * The engine's WebView; its shadow exposes the last evaluated script and the ScriptChannel
     * interface.
     */
    private WebView engineView;

    @Before
    public void setUp() {
        InfraBridge.resetState();
        InfraBridge.pendingScripts.clear();
        engineView = InfraService.getInstance().getWebView();
        account = BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        account.setEmail("me@x.com");
    }

    /**
     * Message uid is the account uuid plus ".c1.1"; the reply test expects beginMessageComposition
     * to get the uuid plus ".c1" as its second argument.
     */
    private LocalFolderStore.LocalMessage lunch() {
        LocalFolderStore.LocalMessage message = account.getLocalStore().new LocalMessage();
        message.uid = account.getUuid() + ".c1.1";
        message.setSubject("Lunch");
        message.setFrom(new Recipient("bob@y.com", "Bob"));
        message.setRecipients(Message.RecipientType.TO, new Recipient[]{new Recipient("me@x.com", "Me"), new Recipient("bob@y.com", "Bob"),
                new Recipient("ann@x.com", null)});
        message.setRecipients(Message.RecipientType.CC, new Recipient[]{new Recipient("cy@z.com", "Cy")});
        return message;
    }

    /**
     * Runs queued main-thread tasks one at a time and records the WebView's last script after
     * each; the list is empty when nothing was queued.
     */
    private List<String> scriptsRun() {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            scripts.add(shadowOf(engineView).getLastEvaluatedJavascript());
        }
        return scripts;
    }

    /** Waits for the screen's worker to ask the engine, and answers as the engine. */
    private String answerEngine(int status, String body) throws InterruptedException {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Up to 500 waits of 10 ms, about five seconds, for the worker to post its engine call
        // onto the main looper.
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        // The first task posted is the engine call, so the first recorded script is the request to
        // answer.
        String script = scriptsRun().get(0);
        ScriptChannel channel = (ScriptChannel) shadowOf(engineView).getJavascriptInterface(ScriptChannel.NAME);
        // For a script ending ", 12)" the regex yields 12, the id the channel needs to match the
        // answer to its waiting request.
        channel.respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), status, body, null);
        return script;
    }

    /** The draft's commands, which wait for the engine to say it is ready, once the last is there. */
    private static List<String> draftCommandsUntil(String last) throws InterruptedException {
        List<String> drafts = new ArrayList<>();
        // Re-copies pendingScripts every 10 ms until the copy's last entry starts with last; after
        // the timeout it returns what it has, and the caller's assertions fail on it.
        for (int i = 0; i < 500 && (drafts.isEmpty() || !drafts.get(drafts.size() - 1).startsWith(last)); i++) {
            Thread.sleep(10);
            drafts = new ArrayList<>(InfraBridge.pendingScripts);
        }
        return drafts;
    }

    /**
     * The draft id d1 from the engine's answer names every later command, and its iframeContent,
     * the quoted part, is appended to the content.
     */
    @Test
    public void replyAllShowsTheOthersOnceAndSendsTheDraftThroughTheEngine() throws Exception {
        Intent reply = MessageCompose.createReplyIntent(RuntimeEnvironment.getApplication(), account, lunch(), true, "Yes", null, null, 0);
        MessageCompose screen = Robolectric.buildActivity(MessageCompose.class, reply).setup().get();
        assertEquals("Bob <bob@y.com>, <ann@x.com>", screen.to.getText().toString());
        assertEquals("Cy <cy@z.com>", screen.cc.getText().toString());
        assertEquals("Re: Lunch", screen.subject.getText().toString());
        assertEquals("Yes", screen.body.getText().toString());

        // The ampersand and newline check escaping: in the content command below the newline
        // becomes <br> and & becomes &amp;.
        screen.body.append("\nAt one & two");
        screen.findViewById(R.id.send).performClick();
        String begin = answerEngine(200, "{\"result\":{\"id\":\"d1\",\"iframeContent\":\"<blockquote>Lunch?</blockquote>\"}}");
        // beginMessageComposition is told noComposer, command reply and mode all, matching the
        // reply-all flag passed to createReplyIntent.
        assertTrue(begin, begin.startsWith("waitForPromise(abstractionLayer.beginMessageComposition('" + account.getUuid()
                + "', '" + account.getUuid() + ".c1', {\"noComposer\":true,\"command\":\"reply\",\"mode\":\"all\"})"));
        List<String> sent = draftCommandsUntil("abstractionBridge.composeSendDraft");
        // Recipients go as a JSON object; ann's missing name is sent as "" and bcc as an empty
        // array.
        assertEquals("abstractionBridge.setDraftRecipients('d1', {\"to\":[{\"address\":\"bob@y.com\",\"name\":\"Bob\"},"
                + "{\"address\":\"ann@x.com\",\"name\":\"\"}],\"cc\":[{\"address\":\"cy@z.com\",\"name\":\"Cy\"}],\"bcc\":[]})", sent.get(0));
        assertEquals("abstractionBridge.setDraftSubject('d1', 'Re: Lunch')", sent.get(1));
        // The closing tag's slash is written as <\/ inside the single-quoted script string.
        assertEquals("abstractionBridge.setDraftContent('d1', 'Yes<br>At one &amp; two<blockquote>Lunch?<\\/blockquote>')", sent.get(2));
        assertTrue(sent.get(3).startsWith("abstractionBridge.composeSendDraft('d1'"));
        // The screen finishes only after further main-thread work, so the looper is idled in a
        // bounded loop.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
    }

    /**
     * The source message has one downloaded attachment and one blank one; after recreation only
     * menu.pdf is listed, with its local path kept.
     */
    @Test
    public void forwardListsTheDownloadedAttachmentsAcrossRecreationAndAContactOpensComposeToThem() {
        LocalFolderStore.LocalMessage message = lunch();
        InfraMessage source = new InfraMessage();
        InfraAttachment menu = new InfraAttachment();
        menu.name = "menu.pdf";
        menu.localAddress = "/files/menu.pdf";
        source.attachments = new InfraAttachment[]{menu, new InfraAttachment()};
        message.item = source;
        Intent forward = MessageCompose.createForwardIntent(RuntimeEnvironment.getApplication(), account, message, null, true, 0);
        ActivityController<MessageCompose> controller = Robolectric.buildActivity(MessageCompose.class, forward).setup();
        assertEquals("Fwd: Lunch", controller.get().subject.getText().toString());
        // A forward starts with an empty To field.
        assertEquals("", controller.get().to.getText().toString());
        MessageCompose again = controller.recreate().get();
        assertEquals("menu.pdf", again.attachmentList.getText().toString());
        assertEquals("/files/menu.pdf", again.attachments.get(0).localAddress);

        // composeTo starts a new compose intent from the screen; the started screen has To filled
        // with the address and uses the same account.
        MessageCompose.composeTo(again, account, "ann@x.com");
        Intent compose = shadowOf(again).getNextStartedActivity();
        MessageCompose toAnn = Robolectric.buildActivity(MessageCompose.class, compose).setup().get();
        assertEquals("ann@x.com", toAnn.to.getText().toString());
        assertEquals(account, toAnn.account);
    }

    /**
     * With To empty, send shows a toast and queues no engine work at all; with a recipient, an
     * engine status of 500 brings a failure toast and the screen stays open.
     */
    @Test
    public void sendNeedsARecipientAndStaysWhenTheEngineRefusesTheDraft() throws Exception {
        MessageCompose screen = Robolectric.buildActivity(MessageCompose.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCompose.class)).setup().get();
        screen.findViewById(R.id.send).performClick();
        assertEquals("Add a recipient", ShadowToast.getTextOfLatestToast());
        assertTrue(scriptsRun().isEmpty());

        screen.to.setText("ann@x.com");
        screen.findViewById(R.id.send).performClick();
        // A null body with status 500 is the refusal; the toast is polled because it is shown
        // after main-thread work.
        answerEngine(500, null);
        for (int i = 0; i < 500 && !"The message could not be sent".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("The message could not be sent", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
