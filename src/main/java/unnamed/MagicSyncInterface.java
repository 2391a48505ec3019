/*
 * Connects the device-sync web page to the app. Calls marked @JavascriptInterface arrive on the
 * WebView's bridge thread. Engine work runs through ask on BackgroundTasks, and answer posts the
 * reply script to the WebView's thread. UI actions such as finishing go through runOnUiThread.
 * init must be called before any page call, since every path uses webView or activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.webview.MagicSyncWeb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device-sync page's bridge ("MagicSyncWebInterface"). The page's requests go to the engine,
 * which talks to the sync service; each answer goes back to the page through
 * window.receivedNativeResponse, under the request's name as its op_id.
 */
public class MagicSyncInterface {
    /**
     * One instance for the whole process, so the latest init decides which WebView and activity
     * get the answers.
     */
    private static final MagicSyncInterface instance = new MagicSyncInterface();

    private WebView webView;
    private MagicSyncWeb activity;
    private String scenario;

    public static MagicSyncInterface getInstance() {
        return instance;
    }

    /**
     * Replaces the previous screen's WebView and activity each time a sync screen starts.
     */
    public void init(Context context, WebView webView, MagicSyncWeb activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    /** The chosen account is now the default: the page gets its address, as authAccount's answer. */
    public void onAccountSelectionComplete() {
        ApiResponse response = new ApiResponse();
        response.status = 200;
        response.body = JSONObject.quote(BluePreferences.getPreferences(activity).getDefaultAccount().getEmail());
        answer("authAccount", response);
    }

    private void answer(final String request, final ApiResponse response) {
        // Takes the WebView now, so the reply goes to the page that asked even if init runs again
        // before the post executes.
        final WebView view = webView;
        view.post(() -> view.evaluateJavascript(response.toPageScript(request), null));
    }

    private interface EngineCall {
        ApiResponse call(JSONObject request) throws JSONException;
    }

    /** Runs the engine call off the page's thread and answers the page. */
    private void ask(final String request, final String json, final EngineCall call) {
        BackgroundTasks.execute(() -> {
            ApiResponse response;
            try {
                // A call with no JSON, such as getAllDevices, gets an empty object; malformed JSON
                // or a missing key becomes a 400 answer.
                response = call.call(new JSONObject(json == null ? "{}" : json));
            } catch (JSONException e) {
                // Only JSONException is caught here, so another exception from the engine call
                // stops the task without any answer.
                response = new ApiResponse();
                response.status = 400;
                response.error = e.getMessage();
            }
            answer(request, response);
        });
    }

    @JavascriptInterface
    public void sendAnalytics(String data) {
        // The event name carries the scenario; if none was set, string concatenation gives
        // "magic_sync null".
        Analytics.trackEvent("magic_sync " + scenario, data, 0, 0);
    }

    @JavascriptInterface
    public void onFinish() {
        // finish has to run on the UI thread, and this call comes on the WebView's bridge thread.
        activity.runOnUiThread(activity::finish);
    }

    @JavascriptInterface
    public void onBack() {
        activity.runOnUiThread(activity::finish);
    }

    /** Hands this device's settings to the other device (uid) and answers the synced settings. */
    @JavascriptInterface
    public void syncSettingsClient(String uid) {
        // Posts this device's settings first, then answers with the full sync settings; the uid
        // argument is not passed on.
        ask("syncSettingsClient", null, request -> {
            GlobalSettingsSyncer.postGlobalSettings();
            return InfraBridge.getAllSyncSettings();
        });
    }

    @JavascriptInterface
    public void handleLinkClick(String url) {
        // Opens the link in whatever app handles ACTION_VIEW, straight from the bridge thread.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The page chose the account {emailAddress}: it becomes the default account. */
    @JavascriptInterface
    public void authAccount(String json) {
        try {
            // Pending email and the selected flag are set before completeAccountSelection is
            // queued, so that call sees both.
            activity.setPendingEmail(new JSONObject(json).getString("emailAddress"));
            activity.setAccountSelected(true);
            activity.runOnUiThread(activity::completeAccountSelection);
        } catch (JSONException e) {
            // A bad or incomplete request is only logged and the page gets no answer.
            Logger.error(e);
        }
    }

    @JavascriptInterface
    public void verifyUsername(String json) {
        // Checks the typed username against the default account's address, which is read on the
        // background thread when the call runs.
        ask("verifyUsername", json, request -> InfraBridge.verifyUsernameWithEmail(request.getString("username"),
                BluePreferences.getPreferences(activity).getDefaultAccount().getEmail()));
    }

    @JavascriptInterface
    public void requestUsername(String json) {
        // The answer goes out as "validateUsername", not under this method's own name, so the page
        // must listen for that op_id.
        ask("validateUsername", json, request -> InfraBridge.validateUsername(request.getString("username")));
    }

    @JavascriptInterface
    public void unlinkDeviceSettingsClient(String json) {
        // The uid is read as an int, so a non-numeric value gives a 400 answer.
        ask("unlinkDeviceSettingsClient", json, request -> InfraBridge.unlinkDevice(Blue.getAppUserId(), request.getInt("uid")));
    }

    @JavascriptInterface
    public void getAllDevices() {
        ask("getAllDevices", null, request -> InfraBridge.getAllSyncSettings());
    }

    @JavascriptInterface
    public void requestSyncCode(String json) {
        ask("requestSyncCode", json, request -> InfraBridge.requestSyncDevices(Blue.getAppUserId(), request.getString("username")));
    }

    @JavascriptInterface
    public void requestVerifyCode(String json) {
        // Answered as "verifySyncCode", and it needs both username and code in the JSON.
        ask("verifySyncCode", json, request -> InfraBridge.requestJoinDevices(Blue.getAppUserId(),
                request.getString("username"), request.getString("code")));
    }
}
