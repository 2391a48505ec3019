/*
 * Drives the Yahoo and AOL sign-in screens under Robolectric against a local OAuth provider
 * server. The server's address is written to the "oauthServer" preference before any screen
 * starts, and the server is stopped after each test. Tests act as the login page by calling the
 * screen's "HTMLOUT" JavaScript bridge directly with an email and a code the server issued. They
 * then poll the main looper while the token exchange runs on other threads. Results are read from
 * the engine WebView's last evaluated script, the activity result, the analytics records and the
 * latest alert dialog.
 */
package com.belroria.blue.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.UserDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.InfraService;
import unnamed.OAuthProviderServer;
import unnamed.ScriptChannel;

/** Yahoo and AOL sign-in screens, against the stand-in providers' server that the setting names. */
@RunWith(RobolectricTestRunner.class)
public class OAuthSignInTest {

    /**
     * The server registers the client and issues codes under this host, and the screen's authorize
     * URL points at the same host.
     */
    private static final String YAHOO = "api.login.yahoo.com";

    private OAuthProviderServer server;

    @Before
    public void startServer() throws Exception {
        server = new OAuthProviderServer();
        server.addClient(YAHOO, "YOUR_YAHOO_CLIENT_ID", "YOUR_YAHOO_CLIENT_SECRET");
        // commit writes synchronously, so the address is stored before the activity reads it
        // during setup.
        BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putString("oauthServer", server.getAddress()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private <T extends Activity> T start(Class<T> screen, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The email is passed with a capital letter and the code with surrounding whitespace. The
     * tests that use this helper pass with a lower-case email and a successful exchange, so the
     * screen normalises both.
     */
    private String signIn(AccountSetupOAuthYahoo screen) {
        AccountSetupOAuthYahoo.JsBridge page = (AccountSetupOAuthYahoo.JsBridge) webView(screen).getJavascriptInterface("HTMLOUT");
        page.getUserEmail("Ann@yahoo.com");
        String code = server.authorize(YAHOO, "YOUR_YAHOO_CLIENT_ID", "ann@yahoo.com", "Ann Lee");
        page.processAccessToken(" " + code + "\n");
        return code;
    }

    private static ShadowWebView webView(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview));
    }

    /**
     * Analytics records are kept across tests, so callers look for one specific entry or compare
     * counts taken before and after.
     */
    private static List<String> recorded(String call) {
        List<String> calls = new ArrayList<String>();
        for (String entry : Analytics.getRecorded()) {
            if (entry.startsWith(call)) {
                calls.add(entry);
            }
        }
        return calls;
    }

    /** Runs the main looper until the condition holds: the exchange runs on pool threads. */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls at most 500 rounds of 20 ms, about 10 s, then idles once more so callbacks posted
        // just as the condition turned true still run. A timeout raises nothing here; the caller's
        // next assertion fails instead.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yahooCodeFromThePageSignsInAndAddsTheAccountThroughTheEngine() throws Exception {
        final AccountSetupOAuthYahoo screen = start(AccountSetupOAuthYahoo.class, "EXTRA_EMAIL", "Ann@yahoo.com");
        // The first page asks for a code for the registered client id with an oob redirect. It
        // passes the email URL-encoded as the login hint, so the at sign becomes %40.
        assertEquals("https://api.login.yahoo.com/oauth2/request_auth?client_id=YOUR_YAHOO_CLIENT_ID"
                + "&redirect_uri=oob&response_type=code&login_hint=Ann%40yahoo.com", webView(screen).getLastLoadedUrl());
        signIn(screen);
        // The user name is the email's local part in lower case.
        assertEquals("ann", screen.userName);

        final ShadowWebView engine = shadowOf(InfraService.getInstance().getWebView());
        idleUntil(() -> String.valueOf(engine.getLastEvaluatedJavascript()).contains("ialAddAccount"));
        String script = engine.getLastEvaluatedJavascript();
        // The engine is asked to add the account with the lower-case email, the name the server
        // knows, two non-empty tokens, a tag and the domain. The call is wrapped in waitForPromise
        // with a numeric promise id, and the screen stays open until that promise is answered.
        assertTrue(script, script.matches("waitForPromise\\(window\\.abstractionBridge\\.ialAddAccount\\(\\{\"email\":\"ann@yahoo\\.com\","
                + "\"name\":\"Ann Lee\",\"accessToken\":\"[^\"]+\",\"refreshToken\":\"[^\"]+\"\\}, 'add_yahoo_account', \"yahoo\\.com\"\\), \\d+\\)"));
        assertFalse(screen.isFinishing());

        // The id is the digits between the last space and the closing parenthesis. For a script
        // ending in ", 12)", the substring runs from the 1 to just before the ")", giving 12.
        // Answering that id with status 200 and an empty object settles the promise.
        int id = Integer.parseInt(script.substring(script.lastIndexOf(' ') + 1, script.length() - 1));
        ((ScriptChannel) engine.getJavascriptInterface("ScriptChannel")).respond(id, 200, "{}", null);
        // Once the promise succeeds, the screen finishes with RESULT_OK and records a login report
        // for the email.
        idleUntil(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(recorded("reportLogin").contains("reportLogin[e237, ann@yahoo.com, , false]"));
    }

    @Test
    public void signingInAgainHandsTheNewTokensBackForTheGivenAccount() throws Exception {
        // Started with a uid instead of an email extra, the screen skips the engine and finishes
        // with the new tokens and that uid in its result intent.
        final AccountSetupOAuthYahoo screen = start(AccountSetupOAuthYahoo.class, "uid", "a1");
        signIn(screen);
        idleUntil(() -> screen.isFinishing());

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("a1", result.getStringExtra("uid"));
        UserDetails details = (UserDetails) result.getSerializableExtra("user_details");
        assertEquals("ann@yahoo.com", details.email);
        assertTrue(details.accessToken.length() > 0 && details.refreshToken.length() > 0);
    }

    @Test
    public void aWrongCodeFailsAfterFourAttempts() throws Exception {
        AccountSetupOAuthYahoo screen = start(AccountSetupOAuthYahoo.class, "EXTRA_EMAIL", null);
        AccountSetupOAuthYahoo.JsBridge page = (AccountSetupOAuthYahoo.JsBridge) webView(screen).getJavascriptInterface("HTMLOUT");
        // The count is taken first because failures from earlier tests stay in the analytics
        // record.
        int before = recorded("reportOAuthError").size();
        page.getUserEmail("ann");
        page.processAccessToken("not-issued");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        List<String> errors = recorded("reportOAuthError");
        // A code the server never issued is tried four times, and each failure is recorded. The
        // last record carries the server's invalid_grant body, then a sign-in failure dialog
        // appears and the screen stays open.
        assertEquals(4, errors.size() - before);
        assertTrue(errors.get(errors.size() - 1).endsWith("{\"error\":\"invalid_grant\"}, 3]"));
        assertEquals("Sign-in failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aolPagesOnItsOwnHostCountAndHaveTheirCodeRead() {
        AccountSetupOAuthAOL screen = start(AccountSetupOAuthAOL.class, "EXTRA_EMAIL", null);
        WebView view = screen.findViewById(R.id.webview);
        // The AOL screen uses the Yahoo screen's PageWebViewClient class. pageCounter counts only
        // pages started on the AOL login host, so the later page on the Yahoo host leaves it at 1.
        AccountSetupOAuthYahoo.PageWebViewClient client = (AccountSetupOAuthYahoo.PageWebViewClient) webView(screen).getWebViewClient();

        client.onPageStarted(view, "https://api.login.aol.com/oauth2/authorize?sid=1", null);
        assertEquals(1, client.pageCounter.get());
        client.onPageFinished(view, "https://api.login.aol.com/oauth2/authorize?sid=1");
        // Finishing an AOL login page evaluates a script that reads the code and hands it to
        // processAccessToken; idling the looper lets that evaluation happen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView(screen).getLastEvaluatedJavascript().startsWith("window.HTMLOUT.processAccessToken("));

        client.onPageStarted(view, "https://api.login.yahoo.com/oauth2/authorize?sid=2", null);
        assertEquals(1, client.pageCounter.get());
    }

    @Test
    public void connectionErrorsAndOtherPageErrorsGetTheirOwnMessage() {
        AccountSetupOAuthYahoo screen = start(AccountSetupOAuthYahoo.class, "EXTRA_EMAIL", null);
        WebView view = screen.findViewById(R.id.webview);
        WebViewClient client = webView(screen).getWebViewClient();

        // The client's callbacks are called directly. A host-lookup failure shows the
        // no-connection message, while other error codes such as a bad URL show the page-load
        // message.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://api.login.yahoo.com/");
        assertEquals("No connection. Check the network and try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        client.onReceivedError(view, WebViewClient.ERROR_BAD_URL, "bad", "https://api.login.yahoo.com/x");
        assertEquals("The sign-in page could not be loaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
