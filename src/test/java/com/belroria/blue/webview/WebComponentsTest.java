/*
 * Each component screen is built from an intent, and its page load is completed by hand. The test
 * then calls the page's bridge object directly and checks the scripts that the page's WebView
 * evaluates. When a request must go to the engine, engineAnswers waits for the engine WebView's
 * script, takes the request id from its end and answers it through the ScriptChannel. The
 * component then forwards that answer, or an error, to its page. Answers arrive from other
 * threads, so both helpers poll while idling the main looper. Accounts are saved through
 * BluePreferences before a screen is built, so the screens that list accounts can find them.
 */
package com.belroria.blue.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.Accounts;
import com.belroria.blue.activity.setup.AccountSetupOAuthYahoo;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;
import com.belroria.blue.webview.react_component.calendar.CalendarComponentActivity;
import com.belroria.blue.webview.react_component.contacts.ContactsComponentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import unnamed.Account;
import unnamed.CalendarManager;
import unnamed.DMInterface;
import unnamed.InfraService;
import unnamed.MagicSyncInterface;
import unnamed.RegistrationServer;
import unnamed.ScriptChannel;

/**
 * The web components started from their intents; the test makes the pages' calls as the pages would,
 * and plays the engine: it reads the scripts the engine's WebView gets and answers through its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class WebComponentsTest {

    /**
     * The application context is the same one the screens use, so preferences saved here are the
     * ones they read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The condition is checked up to 500 times, idling the looper and sleeping 10 ms between
     * checks, about five seconds in all. The final assertTrue fails the test if the condition
     * never holds.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Waits for the page's last script to hold the text, and returns it. */
    private static String pageScript(WebView page, String part) throws Exception {
        ShadowWebView shadow = shadowOf(page);
        // String.valueOf turns a missing script into "null", so contains cannot throw before the
        // first script arrives.
        idleUntil(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains(part));
        return shadow.getLastEvaluatedJavascript();
    }

    /** Waits for the engine to be asked the call, answers it, and returns the script. */
    private static String engineAnswers(String call, int status, String body, String error) throws Exception {
        ShadowWebView engine = shadowOf(InfraService.getInstance().getWebView());
        idleUntil(() -> String.valueOf(engine.getLastEvaluatedJavascript()).contains(call));
        String script = engine.getLastEvaluatedJavascript();
        // The id is the number just before the closing parenthesis, so a script ending in ", 12)"
        // is answered as request 12. respond passes the status, body and error exactly as given.
        int id = Integer.parseInt(script.replaceAll(".*, (\\d+)\\)$", "$1"));
        ((ScriptChannel) engine.getJavascriptInterface(ScriptChannel.NAME)).respond(id, status, body, error);
        return script;
    }

    private static void finishLoading(WebView page) {
        // Initial scripts such as the tag picker's init are only awaited after this simulated
        // finish at the asset base URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
    }

    /**
     * Saving the new account puts it in the preferences store that later screens and
     * getDefaultAccount read.
     */
    private Account addAccount(String email) {
        BluePreferences preferences = BluePreferences.getPreferences(context);
        Account account = preferences.newAccount();
        account.setEmail(email);
        account.save(preferences);
        return account;
    }

    @Test
    public void tagPickerReturnsTheChosenTagsAndRemovingOneDropsIt() throws Exception {
        // The tags extra is a JSON array string; the single_view flag must come back unchanged in
        // the result.
        Intent intent = new Intent(context, AddTagsComponent.class)
                .putExtra("tags", "[{\"id\":1,\"name\":\"Important\",\"color\":\"#FB5E52\"}]").putExtra("single_view", true);
        AddTagsComponent picker = Robolectric.buildActivity(AddTagsComponent.class, intent).setup().get();
        finishLoading(picker.webView);
        // The init script must copy the given tags into selectedTags and route the page's onRemove
        // back to the bridge as a JSON string.
        String init = pageScript(picker.webView, "sharedMailTags.init()");
        assertTrue(init.contains("selectedTags = [{\"id\":1,\"name\":\"Important\",\"color\":\"#FB5E52\"}];"));
        assertTrue(init.contains("onRemove = (data)=>{AndroidInterface.onRemove(JSON.stringify(data))}"));

        AddTagsComponent.JsBridge page = (AddTagsComponent.JsBridge) shadowOf(picker.webView).getJavascriptInterface("AndroidInterface");
        // Critical is added and the initial Important tag is removed. Removal also sends the page
        // a filter script keyed on the name, and the result holds Critical alone.
        page.onSelect("{\"name\":\"Critical\",\"color\":\"#000000\"}");
        page.onRemove("{\"name\":\"Important\",\"color\":\"#FB5E52\"}");
        assertEquals("window.sharedMailTags.selectedTags = window.sharedMailTags.selectedTags.filter(e => e.name !== \"Important\");",
                pageScript(picker.webView, "filter"));
        // onFinish closes the screen with a result intent carrying the current tags as JSON plus
        // the single_view flag.
        page.onFinish();

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        JSONArray tags = new JSONArray(result.getStringExtra("tags"));
        assertEquals(1, tags.length());
        assertEquals("Critical", tags.getJSONObject(0).getString("name"));
        assertTrue(result.getBooleanExtra("single_view", false));
    }

    @Test
    public void launcherMenuOpensTheAddAccountPageWhoseYahooAddressSignsInOnItsScreen() {
        // The launcher activity is only built after the databases are marked up to date.
        Blue.setDatabasesUpToDate();
        Accounts accounts = Robolectric.buildActivity(Accounts.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The add-account menu item must start AddAccountComponent.
        assertTrue(shadowOf(accounts).clickMenuItem(R.id.add_new_account));
        Intent started = shadowOf(accounts).getNextStartedActivity();
        assertEquals(AddAccountComponent.class.getName(), started.getComponent().getClassName());

        AddAccountComponent screen = Robolectric.buildActivity(AddAccountComponent.class, started).setup().get();
        // The page is loaded as inline data whose base URL points at the add_account asset folder,
        // so its relative resources come from there.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(screen.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/add_account", page.baseUrl);
        assertTrue(page.data.contains("window.addAccount = {"));

        ((AddAccountComponent.JsBridge) shadowOf(screen.webView).getJavascriptInterface("AndroidInterface")).signIn("yahoo", "ann@yahoo.com");
        // Signing in with a provider and address starts that provider's sign-in screen with the
        // address in EXTRA_EMAIL, and closes this screen.
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountSetupOAuthYahoo.class.getName(), signIn.getComponent().getClassName());
        assertEquals("ann@yahoo.com", signIn.getStringExtra("EXTRA_EMAIL"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void componentRequestReachesTheEngineAndItsAnswerGoesBackWithItsStatus() throws Exception {
        // Page requests carry an op_id and a content object. The answer returns through
        // receivedNativeResponse with the same op_id, so the page can match it to the request.
        AddAccountComponent screen = Robolectric.buildActivity(AddAccountComponent.class).setup().get();
        AddAccountComponent.JsBridge page = (AddAccountComponent.JsBridge) shadowOf(screen.webView).getJavascriptInterface("AndroidInterface");

        page.getAutoConfig("{\"op_id\":7,\"content\":{\"email\":\"bo@example.com\"}}");
        engineAnswers("getAutoConfig('bo@example.com')", 200, "{\"imap\":\"imap.example.com\"}", null);
        // A successful answer embeds the engine's body inside JSON.parse('…') with its quotes
        // escaped, and leaves the error undefined.
        assertEquals("window.receivedNativeResponse(JSON.stringify({op_id:7, result: JSON.parse('{\\\"imap\\\":\\\"imap.example.com\\\"}'), "
                + "error: undefined, status: 200}))", pageScript(screen.webView, "op_id:7"));

        // The details and settings objects are forwarded to ialAddAccount with the
        // 'add_other_account' mode. The settings gain outgoingPort 0 because the page sent none.
        page.addAccount("{\"op_id\":8,\"content\":{\"details\":{\"email\":\"bo@example.com\",\"password\":\"pw\"},"
                + "\"settings\":{\"incomingHost\":\"imap.example.com\",\"incomingPort\":993,\"ssl\":true}}}");
        // The engine fails with 500 and a JSON error; the page must see that error parsed, with
        // status 400 instead of 500.
        String added = engineAnswers("ialAddAccount", 500, null, "\"refused\"");
        assertTrue(added, added.contains("ialAddAccount({\"email\":\"bo@example.com\",\"password\":\"pw\"}, 'add_other_account', "
                + "{\"incomingHost\":\"imap.example.com\",\"incomingPort\":993,\"outgoingPort\":0,\"ssl\":true})"));
        assertTrue(pageScript(screen.webView, "op_id:8").endsWith("error: JSON.parse('\\\"refused\\\"'), status: 400}))"));

        // Without an email, the JSONException message goes to the page as a plain error string
        // with status 400, and the page must still receive a 400 answer.
        page.getAutoConfig("{\"op_id\":9,\"content\":{}}");
        assertTrue(pageScript(screen.webView, "op_id:9").endsWith("error: 'JSONException: No value for email', status: 400}))"));
    }

    @Test
    public void contactsPageLoadsGetsItsAccountAndItsTeamsFromTheEngine() throws Exception {
        // One account is stored before the screen starts, and the page must then be given account
        // "0" with an empty list.
        addAccount("ann@example.com");
        ContactsComponentActivity screen = Robolectric.buildActivity(ContactsComponentActivity.class).setup().get();
        ComponentCustomWebView web = screen.webView;
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/contacts", page.baseUrl);
        assertTrue(page.data.contains("window.contacts = {"));
        // The component counts as loading until the page finish is simulated, then as loaded, and
        // only then sends setAccount.
        assertTrue(web.isLoadingInProgress());

        finishLoading(web);
        assertTrue(web.isLoaded());
        assertEquals("window.contacts.setAccount(\"0\", []);", pageScript(web, "setAccount"));

        ContactsComponentActivity.ContactsJsInterface bridge =
                (ContactsComponentActivity.ContactsJsInterface) shadowOf(web).getJavascriptInterface("AndroidInterface");
        // The uid from the content goes to getAllGroupsForAccount. Each team returned must gain
        // isChannel false and start_time -1 before reaching the page.
        bridge.getAllTeams("{\"op_id\":3,\"content\":{\"uid\":\"unified\"}}");
        engineAnswers("getAllGroupsForAccount(\"unified\")", 200, "[{\"name\":\"Team\"}]", null);
        assertEquals("window.receivedNativeResponse(JSON.stringify({op_id:3, result: JSON.parse('[{\\\"name\\\":\\\"Team\\\","
                + "\\\"isChannel\\\":false,\\\"start_time\\\":-1}]'), error: undefined, status: 200}))", pageScript(web, "op_id:3"));

        // A contact-list change pushed by the engine's DMInterface makes the component fetch that
        // account's contacts from the engine. Once they arrive, it tells the page to refetch.
        DMInterface engine = (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
        engine.CONTACT_LIST_UPDATED("{\"account\":\"a1\"}");
        engineAnswers("getAllContactsForAccount(\"a1\")", 200, "[]", null);
        assertEquals("window.contacts.refetchData();", pageScript(web, "refetchData();"));

        bridge.onClose();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void syncPageListsTheAccountsMakesTheChosenOneDefaultAndAsksTheEngineForACode() throws Exception {
        // Both accounts must appear in the init script in the order they were saved, each with an
        // empty problems list; the scenario extra becomes syncScenario.
        addAccount("ann@example.com");
        Account bo = addAccount("bo@example.com");
        Intent intent = new Intent(context, MagicSyncWeb.class).putExtra("scenario", "settings");
        MagicSyncWeb screen = Robolectric.buildActivity(MagicSyncWeb.class, intent).setup().get();
        finishLoading(screen.webView);
        String init = pageScript(screen.webView, "syncDevices.init()");
        assertTrue(init.contains("window.accountList = [{\"emailAddress\":\"ann@example.com\",\"problems\":[]},"
                + "{\"emailAddress\":\"bo@example.com\",\"problems\":[]}];"));
        assertTrue(init.contains("window.syncDevices.syncScenario = \"settings\";"));

        MagicSyncInterface page = (MagicSyncInterface) shadowOf(screen.webView).getJavascriptInterface("MagicSyncWebInterface");
        // Authorising an existing address answers with that address, makes its account the default
        // and leaves no pending e-mail.
        page.authAccount("{\"emailAddress\":\"bo@example.com\"}");
        assertTrue(pageScript(screen.webView, "op_id\\\":\\\"authAccount").contains("\\\"result\\\":\\\"bo@example.com\\\""));
        assertSame(bo, BluePreferences.getPreferences(context).getDefaultAccount());
        assertNull(screen.getPendingEmail());

        page.requestSyncCode("{\"username\":\"bo\"}");
        // The username is passed to requestSyncDevices. The page's answer carries the status and
        // the engine's body as a nested result object.
        engineAnswers("requestSyncDevices({username: 'bo'})", 200, "{\"code\":\"4711\"}", null);
        String answer = pageScript(screen.webView, "op_id\\\":\\\"requestSyncCode");
        assertTrue(answer, answer.contains("\\\"status\\\":200") && answer.contains("\\\"result\\\":{\\\"code\\\":\\\"4711\\\"}"));

        DMInterface engine = (DMInterface) shadowOf(InfraService.getInstance().getWebView()).getJavascriptInterface("DMInterface");
        // A username update pushed by the engine is saved; the saved value is polled because it is
        // stored asynchronously.
        engine.USERNAME_UPDATE("{\"username\":\"bo\",\"email\":\"bo@example.com\"}");
        idleUntil(() -> "bo".equals(MagicSyncWeb.getSavedUsername()));
    }

    @Test
    public void inviteRegistrationSendsThePinChecksItAndSavesTheProfileAtTheService() throws Exception {
        // A local registration server is used, and its address is stored under registrationServer
        // before the screen is built. The finally block stops it even when an assertion fails.
        RegistrationServer server = new RegistrationServer();
        try {
            BluePreferences.getPreferences(context).getSharedPreferences().edit().putString("registrationServer", server.getAddress()).commit();
            RegisterInvite screen = Robolectric.buildActivity(RegisterInvite.class).setup().get();
            RegisterInvite.WebInterface page = (RegisterInvite.WebInterface) shadowOf(screen.webView).getJavascriptInterface("RegisterInviteWebInterface");

            // The code request returns a JSON string with a status and the token that the later
            // calls must send.
            JSONObject sent = new JSONObject(page.sendCodeRequest("{\"email\":\"ann@example.com\"}"));
            assertEquals(200, sent.getInt("status"));
            String token = sent.getString("token");
            // A wrong PIN gives success false with status 400, while the PIN the server issued
            // gives 200, after which the profile update succeeds.
            assertEquals("{\"success\":false,\"status\":400}", page.sendCodeVerify("{\"token\":\"" + token + "\",\"pin\":\"x\"}"));
            assertEquals(200, new JSONObject(page.sendCodeVerify("{\"token\":\"" + token + "\",\"pin\":\"" + server.pinFor("ann@example.com") + "\"}")).getInt("status"));
            assertEquals(200, new JSONObject(page.sendProfileUpdate("{\"token\":\"" + token + "\",\"username\":\"ann\"}")).getInt("status"));
            // Input that is not JSON yields null instead of a JSON reply.
            assertNull(page.sendCodeVerify("not json"));

            // setFinishRegister sets the app-wide completed flag before onFinish closes the
            // screen.
            page.setFinishRegister();
            assertTrue(Blue.isRegisterInviteCompleted());
            page.onFinish();
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void calendarShowsTheManagersPageWithTheEnginesEventsAndSaysSoWithoutAccounts() throws Exception {
        // With no accounts the calendar shows a "Calendar not available" dialog; its positive
        // button closes the screen once the looper idles.
        CalendarComponentActivity empty = Robolectric.buildActivity(CalendarComponentActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calendar not available", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.isFinishing());

        addAccount("ann@example.com");
        // With an account, the screen hosts CalendarManager's shared WebView as the first child of
        // component_lyt; that view loads the calendar's index page.
        CalendarComponentActivity screen = Robolectric.buildActivity(CalendarComponentActivity.class).setup().get();
        WebView page = CalendarManager.getInstance().getWebView();
        assertSame(page, ((ViewGroup) screen.findViewById(R.id.component_lyt)).getChildAt(0));
        assertEquals("file:///android_asset/calendar/index.html", shadowOf(page).getLastLoadedUrl());

        CalendarManager.CalendarJsInterface bridge = (CalendarManager.CalendarJsInterface) shadowOf(page).getJavascriptInterface("AndroidInterface");
        // The start and end from the content go to getEventsForAllAccounts unchanged. Unlike the
        // other pages, this answer reaches the page as one JSON string holding op_id, status and
        // result.
        bridge.getEvents("{\"op_id\":\"1\",\"content\":{\"start\":1000,\"end\":2000}}");
        engineAnswers("getEventsForAllAccounts(1000, 2000)", 200, "[{\"subject\":\"Standup\"}]", null);
        assertEquals("window.receivedNativeResponse(\"{\\\"op_id\\\":\\\"1\\\",\\\"status\\\":200,\\\"result\\\":[{\\\"subject\\\":\\\"Standup\\\"}]}\");",
                pageScript(page, "Standup"));
        bridge.onClose();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCalendarRequestWithNoRangeIsAnsweredWithAnError() throws Exception {
        // The shared calendar WebView exists without any activity; a request with no content is
        // answered with status 400 and the JSONException message as its error.
        WebView page = CalendarManager.getInstance().getWebView();
        ((CalendarManager.CalendarJsInterface) shadowOf(page).getJavascriptInterface("AndroidInterface")).getEvents("{\"op_id\":\"2\"}");
        assertEquals("window.receivedNativeResponse(\"{\\\"op_id\\\":\\\"2\\\",\\\"status\\\":400,\\\"error\\\":\\\"No value for content\\\"}\");",
                pageScript(page, ":400"));
    }
}
