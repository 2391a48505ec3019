/*
 * Hosts the add-account web page and exposes JsBridge to its JavaScript. signIn hands Yahoo or AOL
 * addresses to the OAuth screen and closes this one. getAutoConfig and addAccount wrap each
 * request's JSON in a JsRequestHandler whose execute calls InfraBridge. onClose closes the screen.
 */
package com.belroria.blue.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.belroria.blue.R;
import com.belroria.blue.activity.setup.AccountSetupOAuthAOL;
import com.belroria.blue.activity.setup.AccountSetupOAuthYahoo;

import org.json.JSONObject;

import unnamed.InfraBridge;

/**
 * The add-account screen: its page (assets/add_account/index.html) asks for the address. Yahoo and
 * AOL accounts sign in on their providers' screens; any other account is added through the engine,
 * with the server settings that the engine finds for the address or that the user gives.
 */
public class AddAccountComponent extends ComponentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddAccountComponent.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        configure("add_account", "window.addAccount.init();", "nativeBack", new JsBridge(), R.layout.web_view_page);
        super.onCreate(savedInstanceState);
    }

    /**
     * The servers of an account set up by hand.
     */
    public static class ManualAccountSettings {
        public String incomingHost;
        public int incomingPort;
        public String outgoingHost;
        public int outgoingPort;
        public String username;
        public boolean ssl;
    }

    public class JsBridge {

        /** "yahoo" or "aol": the provider's sign-in screen takes over, with the address. */
        @JavascriptInterface
        public void signIn(String provider, String email) {
            // Anything but "aol", a missing provider included, opens the Yahoo screen; for
            // example, "yahoo" and "gmail" both go to AccountSetupOAuthYahoo.
            Class<?> screen = "aol".equals(provider) ? AccountSetupOAuthAOL.class : AccountSetupOAuthYahoo.class;
            startActivity(new Intent(AddAccountComponent.this, screen).putExtra("EXTRA_EMAIL", email));
            // Finishing removes this screen from the back stack, so going back from the sign-in
            // screen does not return here.
            finish();
        }

        /** {op_id, content: {email}}: the servers the engine knows for the address. */
        @JavascriptInterface
        public void getAutoConfig(String request) {
            // The handler is only constructed here: the request string goes to JsRequestHandler,
            // and execute receives its parsed content and op id.
            new JsRequestHandler(request) {
                @Override
                public Object execute(JSONObject content, String id) throws Exception {
                    return InfraBridge.getAutoConfig(content.getString("email"));
                }
            };
        }

        /**
         * {op_id, content: {details: {email, password, name}, settings: ManualAccountSettings or
         * none}}: the engine adds the account.
         */
        @JavascriptInterface
        public void addAccount(String request) {
            new JsRequestHandler(request) {
                @Override
                public Object execute(JSONObject content, String id) throws Exception {
                    // optJSONObject returns null when "settings" is absent or is not an object,
                    // and the engine then gets the literal string "null".
                    JSONObject settings = content.optJSONObject("settings");
                    // Reading the settings into ManualAccountSettings and writing them back gives
                    // the engine JSON in that class's shape.
                    String server = settings == null ? "null" : InfraBridge.serializer.toJson(
                            InfraBridge.serializer.fromJson(settings.toString(), ManualAccountSettings.class));
                    // The details object is passed as a string, together with the fixed
                    // "add_other_account" argument and the server settings.
                    return InfraBridge.addAccount(content.getJSONObject("details").toString(), "add_other_account", server);
                }
            };
        }

        @JavascriptInterface
        public void onClose() {
            // JavascriptInterface methods are called off the main thread, so finish is posted to
            // it.
            runOnUiThread(AddAccountComponent.this::finish);
        }
    }
}
