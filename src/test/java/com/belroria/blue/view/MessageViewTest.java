/*
 * Robolectric tests load the message body view, the e-mail view page and the compose-assist web
 * view, then read back what their shadow WebViews recorded. The recorded items are loaded data,
 * loaded URLs, evaluated scripts and activities started from the host. The helper shown builds a
 * MessageWebView, sets it up and gives it a body, so the framed page is available in content. The
 * meeting-request test acts as the engine: it waits for the engine WebView's script, takes the
 * request id from its end and answers through the ScriptChannel. It then waits until the page
 * receives the result.
 */
package com.belroria.blue.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.WebViewActivity;
import com.belroria.blue.activity.compose_assist.GemWebView;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import unnamed.InfraBridge;
import unnamed.InfraService;
import unnamed.ScriptChannel;

/** The message body view: the page it builds around a message, its links, and its padding once loaded; a meeting request in the e-mail view; the compose assistant's keyboard. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {

    /**
     * Intents started by the views are read from this activity's shadow, so every view here is
     * built on it.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * setupWebView runs before setText so the body is loaded into a view that is already
     * configured.
     */
    private MessageWebView shown(String body) {
        MessageWebView view = new MessageWebView(host);
        view.setupWebView(false);
        view.setText(body);
        return view;
    }

    @Test
    public void messageIsFramedAndUnwrapsToItsBody() {
        // Inside the srcdoc attribute the quotes must become &quot; and the existing &amp; must be
        // escaped once more to &amp;amp;. Unwrapping must reverse exactly that and give back the
        // body unchanged inside the body tag.
        String body = "<p class=\"greeting\">Hi &amp; welcome</p>";
        MessageWebView view = shown(body);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
        // The framed page in content is the very data handed to loadDataWithBaseURL.
        assertEquals(view.content, loaded.data);
        assertTrue(view.content, view.content.contains("<iframe srcdoc=\"<html><head>"));
        assertTrue(view.content.contains("<p class=&quot;greeting&quot;>Hi &amp;amp; welcome</p>"));
        String unwrapped = MessageWebView.unwrapIframeSrcdoc(view.content);
        assertTrue(unwrapped, unwrapped.contains("<body style=\"height:100%;\">" + body + "</body>"));
        assertTrue(view.content.contains("scripts/mail_fix.js"));

        // An empty message loads a blank page.
        assertEquals("about:blank", shadowOf((WebView) shown("")).getLastLoadedUrl());
    }

    @Test
    public void escapedAngleBracketsStayTextWhenTheMessageUnwraps() {
        // Unwrapping removes only the one added layer of escaping, so &lt;, &gt; and &amp;&amp;
        // stay escaped text and do not turn into markup.
        String body = "<p>1 &lt; 2 &amp;&amp; x &gt; y</p>";
        String unwrapped = MessageWebView.unwrapIframeSrcdoc(shown(body).content);
        assertTrue(unwrapped, unwrapped.contains("<body style=\"height:100%;\">" + body + "</body>"));
    }

    @Test
    public void mailtoLinkOpensComposeToTheAddressAndInAppLinksOpenThePageScreen() {
        // Returning true means the view handles the link itself. The mailto address fills the
        // compose screen's To field, the subject query fills Subject, and focus goes to Subject.
        MessageWebView view = shown("<a href=\"mailto:ann@x.com\">Ann</a>");
        MessageWebView.MessageWebViewClient client = view.getClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:ann@x.com?subject=Hello"));
        Intent compose = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        MessageCompose screen = Robolectric.buildActivity(MessageCompose.class, compose).setup().get();
        assertEquals("ann@x.com", screen.to.getText().toString());
        assertEquals("Hello", screen.subject.getText().toString());
        assertTrue(screen.subject.hasFocus());

        // In-app links need the listener's activity. openInApp=true starts WebViewActivity, and
        // the title query arrives decoded, so %20 becomes a space.
        view.setClientListener(new Listener());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://pages.example/a?openInApp=true&title=A%20B"));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("A B", page.getStringExtra("TITLE"));
        // A tel link is handled too and starts a dial intent instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+15550100"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void loadedPageGetsThePaddingOnceScaled() {
        MessageWebView view = shown("<p>Hi</p>");
        // Top padding 100 with scale ratio 2 must reach the page as setTopPadding(100 / 2 = 50),
        // while the view keeps the unscaled 100.
        view.scaleRatio = 2f;
        view.setTopPadding(100);
        // The page's load callback is simulated by calling the object registered as "jsInterface"
        // directly, then idling the looper before the script is read.
        client(view).onLoad();
        shadowOf(getMainLooper()).idle();
        assertEquals("if (typeof(setTopPadding) !== 'undefined' && setTopPadding != null) { setTopPadding(50); }",
                shadowOf((WebView) view).getLastEvaluatedJavascript());
        assertEquals(100, view.topPadding);
    }

    @Test
    public void meetingRequestIsParsedByTheEngineAndHandedToTheEmailViewPage() throws Exception {
        // The bridge state is reset so the engine WebView and its pending requests start empty for
        // this test.
        InfraBridge.resetState();
        WebView engineView = InfraService.getInstance().getWebView();
        EmailViewComponentWebView page = new EmailViewComponentWebView(host);
        InfraMessage.MeetingRequest request = new InfraMessage.MeetingRequest();
        request.method = "REQUEST";
        request.ics = "BEGIN:VCALENDAR";
        // The request is not sent straight away: the page URL loads first, and only the simulated
        // page finish below sets the meeting request in motion.
        page.showMeetingRequest(request);
        assertEquals(EmailViewComponentWebView.PAGE_URL, shadowOf((WebView) page).getLastLoadedUrl());
        shadowOf((WebView) page).getWebViewClient().onPageFinished(page, EmailViewComponentWebView.PAGE_URL);
        ShadowLooper looper = shadowOf(getMainLooper());
        // The engine call is posted to the main looper from another thread, so the test polls up
        // to 500 × 10 ms until a task is queued and then runs exactly one.
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.runOneTask();
        String script = shadowOf(engineView).getLastEvaluatedJavascript();
        // The engine script wraps the parse call in waitForPromise with the request id as its last
        // argument; the regular expression takes that trailing number and answers it with status
        // 200.
        assertTrue(script, script.startsWith("waitForPromise(inf_apps.get.calendar.parseMeetingRequest({\"method\":\"REQUEST\",\"ics\":\"BEGIN:VCALENDAR\"}), "));
        ((ScriptChannel) shadowOf(engineView).getJavascriptInterface(ScriptChannel.NAME))
                .respond(Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1")), 200, "{\"start\":1}", null);
        // The answer travels back across threads, so the looper is idled every 10 ms until the
        // page has evaluated a script.
        for (int i = 0; i < 500 && shadowOf((WebView) page).getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(10);
            looper.idle();
        }
        // The page receives the engine's body as a JSON string literal, followed by the original
        // request object.
        assertEquals("window.onMeetingRequestResult(\"{\\\"start\\\":1}\", {\"method\":\"REQUEST\",\"ics\":\"BEGIN:VCALENDAR\"})",
                shadowOf((WebView) page).getLastEvaluatedJavascript());
    }

    @Test
    public void composeAssistPageTypesAsPlainTextWithDone() {
        // The compose assistant must type as plain text with a Done action, and must use a
        // BaseInputConnection.
        EditorInfo editor = new EditorInfo();
        assertTrue(new GemWebView(host).onCreateInputConnection(editor) instanceof BaseInputConnection);
        assertEquals(EditorInfo.IME_ACTION_DONE, editor.imeOptions);
        assertEquals(EditorInfo.TYPE_CLASS_TEXT, editor.inputType);
    }

    /**
     * The object the page calls back into is the one registered under "jsInterface".
     */
    private static MessageWebView.MessageWebViewClient.JsInterface client(MessageWebView view) {
        return (MessageWebView.MessageWebViewClient.JsInterface) shadowOf((WebView) view).getJavascriptInterface("jsInterface");
    }

    /**
     * Only getActivity matters here: it gives the message view's client the host activity for
     * starting in-app screens; every other callback does nothing.
     */
    private class Listener implements MessageWebView.MessageWebViewListener {
        public void onPageLoaded(WebView webView, int zoomPercentage) {
        }

        public void onStatusButtonClicked() {
        }

        public void onBodyHeightChanged(int bodyHeight) {
        }

        public void onWebViewScrolled(WebView v, int l, int t, int oldl, int oldt) {
        }

        public Activity getActivity() {
            return host;
        }

        public void onUrlClicked(String url) {
        }
    }
}
