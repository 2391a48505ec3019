/*
 * Runs an invite-based registration flow as a bundled HTML page inside a WebView, with native code
 * handling the network calls and closing the screen. onCreate finds the views and calls
 * setupWebView, which loads the page and registers a WebInterface bridge under the name
 * RegisterInviteWebInterface. Each time a page load finishes, updateWebState injects a script from
 * buildInitScript. The script sets configuration on window.registerInvite, defines window.native
 * functions that forward to the bridge, and then starts the page. The bridge posts the page's JSON
 * to registration endpoints and hands the replies back as JSON strings that carry the HTTP status.
 * The back key is passed to the page through backRunnable.
 */
package com.belroria.blue.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import unnamed.ThemeSettings;
import unnamed.Localizer;

public class RegisterInvite extends Activity {

    /**
     * Built once when the class is initialized and shared by every instance, so text resolved at
     * that moment is what every later injected script carries.
     */
    public static final JSONObject translations = buildTranslations();
    public ProgressBar progressBar;
    public WebInterface webInterface;
    public Runnable backRunnable;
    public WebView webView;
    /**
     * Both link fields are injected into the page as its terms and privacy links, and they are
     * also the targets the bridge opens in an external viewer.
     */
    public String termsOfServiceUrl = "https://www.google.com/";
    public String privacyPolicyUrl = "https://www.google.com/";

    public RegisterInvite() {
    }

    /**
     * Collects the page's user-facing strings into one JSON object, keyed by the names the page
     * uses. If put throws partway through, the exception is swallowed and the object is returned
     * holding only the entries added before the failure.
     */
    public static JSONObject buildTranslations() {

        JSONObject translations = new JSONObject();
        try {

            // Each lookup passes the page key with a register_invite_ prefix together with the
            // matching string resource id.
            Localizer l = Localizer.getInstance();
            translations.put("initial_screen_title", l.getString("register_invite_initial_screen_title", R.string.register_invite_initial_screen_title));
            translations.put("initial_screen_subtitle", l.getString("register_invite_initial_screen_subtitle", R.string.register_invite_initial_screen_subtitle));
            translations.put("get_your_username", l.getString("register_invite_get_your_username", R.string.register_invite_get_your_username));
            translations.put("have_invite_text", l.getString("register_invite_have_invite_text", R.string.register_invite_have_invite_text));
            translations.put("sign_in", l.getString("register_invite_sign_in", R.string.register_invite_sign_in));
            translations.put("email_not_valid", l.getString("register_invite_email_not_valid", R.string.register_invite_email_not_valid));
            translations.put("enter_email_address", l.getString("register_invite_enter_email_address", R.string.register_invite_enter_email_address));
            translations.put("email_address", l.getString("register_invite_email_address", R.string.register_invite_email_address));
            translations.put("email_address", l.getString("register_invite_email_address", R.string.register_invite_email_address));
            translations.put("verify_email_1", l.getString("register_invite_verify_email_1", R.string.register_invite_verify_email_1));
            translations.put("verify_email_2", l.getString("register_invite_verify_email_2", R.string.register_invite_verify_email_2));
            translations.put("verify_email_3", l.getString("register_invite_verify_email_3", R.string.register_invite_verify_email_3));
            translations.put("verify_email_4", l.getString("register_invite_verify_email_4", R.string.register_invite_verify_email_4));
            translations.put("next", l.getString("register_invite_next", R.string.register_invite_next));
            translations.put("pin_is_not_match", l.getString("register_invite_pin_is_not_match", R.string.register_invite_pin_is_not_match));
            translations.put("type_pin_code", l.getString("register_invite_type_pin_code", R.string.register_invite_type_pin_code));
            translations.put("incorrect_code", l.getString("register_invite_incorrect_code", R.string.register_invite_incorrect_code));
            translations.put("incorrect_token", l.getString("register_invite_incorrect_token", R.string.register_invite_incorrect_token));
            translations.put("too_many_attempts", l.getString("register_invite_too_many_attempts", R.string.register_invite_too_many_attempts));
            translations.put("did_not_send_code_token", l.getString("register_invite_did_not_send_code_token", R.string.register_invite_did_not_send_code_token));
            translations.put("invalid_username", l.getString("register_invite_invalid_username", R.string.register_invite_invalid_username));
            translations.put("username_not_available", l.getString("register_invite_username_not_available", R.string.register_invite_username_not_available));
            translations.put("please_try_again", l.getString("register_invite_please_try_again", R.string.register_invite_please_try_again));
            translations.put("enter_your_info", l.getString("register_invite_enter_your_info", R.string.register_invite_enter_your_info));
            translations.put("using_real_name", l.getString("register_invite_using_real_name", R.string.register_invite_using_real_name));
            translations.put("thank_you", l.getString("register_invite_thank_you", R.string.register_invite_thank_you));
            translations.put("complete_text_1", l.getString("register_invite_complete_text_1", R.string.register_invite_complete_text_1));
            translations.put("complete_text_2", l.getString("register_invite_complete_text_2", R.string.register_invite_complete_text_2));
            translations.put("please_enter_pin", l.getString("register_invite_please_enter_pin", R.string.register_invite_please_enter_pin));
            translations.put("didnt_get_pin", l.getString("register_invite_didnt_get_pin", R.string.register_invite_didnt_get_pin));
            translations.put("resend", l.getString("register_invite_resend", R.string.register_invite_resend));
            translations.put("finish", l.getString("register_invite_finish", R.string.register_invite_finish));
        } catch (JSONException ignored) {
        }
        return translations;
    }

    public class WebInterface {

        public Activity activity;

        /**
         * Only the activity is stored. The context and WebView arguments are ignored, and the
         * finish and link methods do nothing until attach has set the activity.
         */
        public void attach(Context context, WebView webView, Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public String sendCodeRequest(String data) {
            // Sets the Blue flag before posting, so it is set even when the request then fails.
            Blue.setImailEnabled(true);
            return postJson(data, "https://registration.example/v3/pin/send");
        }

        @JavascriptInterface
        public String sendCodeVerify(String data) {
            return postJson(data, "https://registration.example/v3/pin/verify");
        }

        @JavascriptInterface
        public String sendProfileUpdate(String data) {
            return postJson(data, "https://registration.example/v3/invite/profile");
        }

        @JavascriptInterface
        public void setFinishRegister() {
            // Stores the completed state. After the next page load, updateWebState reads it back
            // and passes it into the script as isFinalRegisterScreen.
            Blue.setRegisterInviteCompleted(true);
        }

        @JavascriptInterface
        public void onFinish() {
            if (activity != null) {
                activity.finish();
            }
        }

        @JavascriptInterface
        public void onBack() {
            if (activity != null) {
                activity.finish();
            }
        }

        @JavascriptInterface
        public void onError() {

        }

        @JavascriptInterface
        public void onCancel() {
            if (activity != null) {
                activity.finish();
            }
        }

        @JavascriptInterface
        public void openTermsOfService() {
            try {
                if (activity != null) {
                    // Builds the viewer intent from the outer activity's terms field. Any
                    // exception is swallowed, for example ActivityNotFoundException when no app
                    // can handle ACTION_VIEW, so the page gets no signal that the link failed to
                    // open.
                    Intent browseIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getTermsOfServiceUrl(RegisterInvite.this)));
                    activity.startActivity(browseIntent);
                }
            } catch (Exception ignored) {
            }
        }

        @JavascriptInterface
        public void openPrivacyPolicy() {
            try {
                if (activity != null) {
                    Intent browseIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getPrivacyPolicyUrl(RegisterInvite.this)));
                    activity.startActivity(browseIntent);
                }
            } catch (Exception ignored) {
            }
        }

        // Posts the JSON body and returns the response JSON with the HTTP status added, or null on failure.
        public final String postJson(String json, String url) {
            // Stays null unless a response arrives with an entity, so a null return covers network
            // errors, bad input JSON and a body that is not a JSON object.
            String responseString = null;
            try {
                HttpClient client = new DefaultHttpClient();

                // The "registrationServer" setting (such as http://localhost:PORT) stands in for the
                // registration service: https://HOST/PATH is asked of it as /HOST/PATH.
                String server = BluePreferences.getPreferences(RegisterInvite.this).getSharedPreferences().getString("registrationServer", null);
                if (!StringUtils.isEmpty(server)) {
                    url = server + "/" + url.substring(url.indexOf("://") + 3);
                }
                HttpPost httppost = new HttpPost(URI.create(url));

                // Parsing the input first makes a body that is not a JSON object throw, so the
                // method returns null and no request is sent.
                StringEntity entity = new StringEntity(new JSONObject(json).toString(), "UTF-8");

                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(entity);
                httppost.setHeader("brand", "BL");

                // Connect, socket-read and connection-manager waits are each capped at 15000 ms. A
                // call that times out throws and ends in the null return.
                final HttpParams httpParams = httppost.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                HttpConnectionParams.setSoTimeout(httpParams, 15000);
                ConnManagerParams.setTimeout(httpParams, 15000);

                // Non-2xx statuses do not throw. They come back to the page in the status field.
                HttpResponse response = client.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                final int statusCode = response.getStatusLine().getStatusCode();

                JSONObject responseJson;
                if (resEntity != null) {

                    // An empty body becomes just {"status":code}. For example, a 204 gives
                    // {"status":204}.
                    String stringResponse = EntityUtils.toString(resEntity);
                    responseJson = new JSONObject().put("status", statusCode);
                    if (!StringUtils.isEmpty(stringResponse)) {
                        // A non-empty body must be a JSON object, and the status is merged into
                        // it. For example, a 200 reply of {"success":true,"token":"t"} becomes
                        // {"success":true,"token":"t","status":200}.
                        responseJson = new JSONObject(stringResponse);
                        responseJson.put("status", statusCode);
                    }

                    responseString = responseJson.toString();
                }

            } catch (Exception e) {
            }
            return responseString;
        }
    }

    /**
     * These static accessors take the instance explicitly, and the inner WebView clients and
     * bridge reach the activity's fields through them.
     */
    public static ProgressBar getProgressBar(RegisterInvite context) {
        return context.progressBar;
    }

    public static WebView getWebView(RegisterInvite context) {
        return context.webView;
    }

    public static void runPageFinished(RegisterInvite context) {
        context.updateWebState();
    }

    public static String getTermsOfServiceUrl(RegisterInvite context) {
        return context.termsOfServiceUrl;
    }

    public static String getPrivacyPolicyUrl(RegisterInvite context) {
        return context.privacyPolicyUrl;
    }

    // Builds the script that configures the page and bridges its calls to RegisterInviteWebInterface.
    public final String buildInitScript(String brandName, String theme, boolean isRegisterCompleted, String countryCode) {
        // The uid is written into the script without quotes, so the page receives it as a
        // JavaScript number.
        String uid = String.valueOf(Blue.getAppUserId());

        // The script requires the page to have defined window.registerInvite, including its init
        // method, before it runs; otherwise the first registerInvite assignment throws and init is
        // never called. For a null or unparsable Java result, JSON.parse or the property read
        // throws, and each wrapper returns status 400. sendCodeRequest reports a token only when
        // success is truthy. sendCodeVerify passes the status through unchanged. sendProfileUpdate
        // treats a missing or zero status as 400, and its spread puts countryCode and uid last, so
        // they override any page-supplied values.
        return "" +
                "window.native = {};" +
                "window.native.get = window.native.get || {};" +
                "window.native.post = window.native.post || {};" +
                "window.registerInvite.brandName = \"" + brandName + "\";" +
                "window.registerInvite.uid = " + uid + ";" +
                "window.registerInvite.countryCode = \"" + countryCode + "\";" +
                "window.registerInvite.isEditable = true;" +
                "window.registerInvite.allowClose = true;" +
                "window.registerInvite.isFinalRegisterScreen = " + isRegisterCompleted + ";" +
                "window.registerInvite.themeType = \"" + theme + "\";" +
                "window.registerInvite.translationsObject = " + translations + ";" +
                "window.registerInvite.termsOfServiceLink = \"" + termsOfServiceUrl + "\";" +
                "window.registerInvite.privacyPolicyLink = \"" + privacyPolicyUrl + "\";" +

                "window.native.get.sendCodeRequest = async (data)=>{" +
                "let result;" +
                "        try {" +
                "            const res = await RegisterInviteWebInterface.sendCodeRequest(JSON.stringify(data));" +
                "            let response = JSON.parse(res);" +
                "            if (response.success) {\n" +
                "                const { success, token } = response;" +
                "                const { status } = response;" +
                "                result = { status: status || status, token: response.token };" +
                "            } else {\n" +
                "                result = { status: 400 };" +
                "            }\n" +
                "        } catch (error) {\n" +
                "            result = { status: 400, error };" +
                "        }\n" +
                "        return result;" +
                "};" +
                "" +
                "window.native.get.sendCodeVerify = async (data)=>{" +
                "let result;" +
                "        try {" +
                "            const res = await RegisterInviteWebInterface.sendCodeVerify(JSON.stringify(data));" +
                "            let response = JSON.parse(res);" +
                "            const { status } = response;" +
                "            result = { status };" +
                "        } catch (error) {\n" +
                "            result = { status: 400, error };" +
                "        }\n" +
                "        return result;" +
                "};" +
                "" +
                "window.native.get.sendProfileUpdate = async (args)=>{" +
                "const countryCode = window.registerInvite.countryCode;" +
                "const uid = window.registerInvite.uid;" +
                "const data = {...args, countryCode, uid };" +
                "let result;" +
                "        try {" +
                "            const res = await RegisterInviteWebInterface.sendProfileUpdate(JSON.stringify(data));" +
                "            let response = JSON.parse(res);" +
                "            if (!response.status) {\n" +
                "                result = { status: 400 };" +
                "            } else {\n" +
                "                result = { status: response.status };" +
                "            }\n" +
                "        } catch (error) {\n" +
                "            result = { status: 400, error };" +
                "        }\n" +
                "        return result;" +
                "};" +
                "" +
                "window.native.get.setFinishRegister = ()=>{" +
                "RegisterInviteWebInterface.setFinishRegister();" +
                "};" +
                "" +
                "window.native.get.openTermsOfService = ()=>{" +
                "RegisterInviteWebInterface.openTermsOfService();" +
                "};" +
                "" +
                "window.native.get.openPrivacyPolicy = ()=>{" +
                "RegisterInviteWebInterface.openPrivacyPolicy();" +
                "};" +
                "" +
                "window.native.post.onError = ()=>{" +
                "RegisterInviteWebInterface.onError();" +
                "};" +
                "" +
                "window.native.post.onFinish = ()=>{" +
                "RegisterInviteWebInterface.onFinish();" +
                "};" +
                "" +
                "window.native.post.onCancel = ()=>{" +
                "RegisterInviteWebInterface.onCancel();" +
                "};" +
                "window.registerInvite.init();";
    }

    public final void createBackRunnable() {
        backRunnable = new Runnable() {
            @Override
            public void run() {
                // The page itself must define window.onBack; the injected script does not set it.
                getWebView(RegisterInvite.this).evaluateJavascript("window.onBack()", null);
            }
        };
    }

    /**
     * Order matters here. backRunnable is created first so the back key works even if loading
     * fails, and every exception is caught, which leaves the page blank.
     */
    public final void setupWebView() {
        try {
            createBackRunnable();
            webView.setWebChromeClient(
                    new WebChromeClient() {

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            super.onProgressChanged(view, newProgress);
                            // The progress bar stays visible until loading reaches 100, and only
                            // then is the WebView shown.
                            if (newProgress == 100) {
                                getProgressBar(RegisterInvite.this).setVisibility(View.GONE);
                                getWebView(RegisterInvite.this).setVisibility(View.VISIBLE);
                            } else {
                                getProgressBar(RegisterInvite.this).setVisibility(View.VISIBLE);
                                getProgressBar(RegisterInvite.this).setProgress(newProgress);
                            }
                        }
                    }
            );

            InputStream is = getAssets().open("register_invite/index.html");
            if (is != null) {
                String data;
                try {
                    data = IOUtils.toString(is);
                } finally {
                    IOUtils.closeQuietly(is);
                }

                if (data != null) {
                    webView.loadDataWithBaseURL("file:///android_asset/register_invite",
                            data, "text/html", "UTF-8", null);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webInterface = new WebInterface();
                    webInterface.attach(this, webView, this);
                    // The name given here must match the RegisterInviteWebInterface identifier
                    // that the injected script calls.
                    webView.addJavascriptInterface(webInterface, "RegisterInviteWebInterface");
                    webView.getSettings().setDisplayZoomControls(false);
                    // onPageFinished fires after every load, so the configuration and bridge
                    // functions are injected again each time, and init runs again with current
                    // preferences.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            runPageFinished(RegisterInvite.this);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final void updateWebState() {

        // Only the dark flag is read, so any theme that is not dark is sent to the page as
        // "light".
        String theme = ThemeSettings.getInstance().darkTheme ? "dark" : "light";

        boolean isRegisterCompleted = Blue.isRegisterInviteCompleted();
        Localizer l = Localizer.getInstance();
        String script = buildInitScript(
                l.getAppName(),
                theme,
                isRegisterCompleted,
                BluePreferences.getPreferences(this).getSharedPreferences().getString("countryCode", "")
        );
        // Runs on the UI thread, because onPageFinished callbacks are delivered there. The null
        // callback discards the script's result.
        webView.evaluateJavascript(script, null);
    }

    /**
     * super is not called, so the back key never closes the activity by itself. Closing is left to
     * the page, through the bridge's finish methods.
     */
    @Override
    public void onBackPressed() {
        runOnUiThread(backRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_page);
        progressBar = findViewById(R.id.loading_progress);
        webView = findViewById(R.id.webview);
        // setupWebView expects the fields assigned just above it. If either view lookup returns
        // null, setupWebView throws, the exception is caught, and the screen stays empty.
        setupWebView();
    }
}
