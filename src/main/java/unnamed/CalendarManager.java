/*
 * Holds one process-wide calendar page and the calendar state of each account. getWebView creates
 * the WebView on its first call, attaches the script bridge and the shared client, and loads the
 * asset page; later calls return the same view. A getEvents request from the page runs as a
 * background task that asks InfraBridge for the events and posts the answer script back to the
 * WebView. onClose finishes whichever Activity was last set on the client.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calendar component: its page (assets/calendar/index.html) in one WebView that the calendar
 * screen shows, kept loaded between visits, and the calendar state of each account, as the engine
 * reports it ({accountId, status}). The page asks for the events of all accounts through
 * "AndroidInterface" and gets the engine's answer in window.receivedNativeResponse.
 */
public class CalendarManager {
    /**
     * Created when the class loads, so every caller shares one WebView and one status map.
     */
    private static final CalendarManager instance = new CalendarManager();

    /**
     * Keyed by account id; a later report for the same account replaces the earlier status, and
     * the concurrent map lets readers go without a lock.
     */
    public final Map<String, String> accountStatus = new ConcurrentHashMap<>();
    private final CalendarWebViewClient webViewClient = new CalendarWebViewClient();
    /**
     * Null until the first getWebView; after that it lives as long as the singleton, so the page
     * keeps its state between visits.
     */
    private WebView webView;

    public static CalendarManager getInstance() {
        return instance;
    }

    public void updateAccountStatus(String payload) {
        try {
            JSONObject status = new JSONObject(payload);
            // getString throws when accountId is missing, so such a payload is only logged; a
            // missing status is stored as the empty string that optString returns.
            accountStatus.put(status.getString("accountId"), status.optString("status"));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /** With no account there is no calendar to show. */
    public boolean isCalendarNotSupported() {
        return BluePreferences.getPreferences(AppHolder.getContext()).getAccounts().isEmpty();
    }

    public CalendarWebViewClient getWebViewClient() {
        return webViewClient;
    }

    @SuppressLint("JavascriptInterface")
    public WebView getWebView() {
        // loadUrl runs only on creation, so returning to the screen does not reload the page.
        if (webView == null) {
            webView = new ComponentCustomWebView(AppHolder.getContext());
            // Registered before the page loads, so its script finds AndroidInterface from the
            // start.
            webView.addJavascriptInterface(new CalendarJsInterface(), "AndroidInterface");
            webView.setWebViewClient(webViewClient);
            webView.loadUrl("file:///android_asset/calendar/index.html");
        }
        return webView;
    }

    /** The page's client, which knows the screen that shows the page. */
    public static class CalendarWebViewClient extends WebViewClient {
        /**
         * Null until setActivity is called; until then onClose does nothing.
         */
        private Activity activity;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }
    }

    public class CalendarJsInterface {

        /** {op_id, content: {start, end}} in ms: the events of all accounts in that time; a request without them gets status 400. */
        @JavascriptInterface
        public void getEvents(final String request) {
            BackgroundTasks.execute(() -> {
                // Stays null when the request is not JSON at all, so that error reply carries no
                // op id; a request without op_id gets the empty string.
                String opId = null;
                ApiResponse response;
                try {
                    JSONObject json = new JSONObject(request);
                    opId = json.optString("op_id");
                    JSONObject range = json.getJSONObject("content");
                    // Example: content {start: 0, end: 86400000} asks for the events of the first
                    // day after the epoch, one day being 86,400,000 ms.
                    response = InfraBridge.getEventsForAllAccounts(range.getLong("start"), range.getLong("end"));
                } catch (JSONException e) {
                    Logger.error(e);
                    response = new ApiResponse();
                    response.status = 400;
                    response.error = e.getMessage();
                }
                // The script is built on the background thread; only its evaluation is posted,
                // because WebView methods must run on the view's own thread.
                final String script = response.toPageScript(opId);
                // This uses the field; the bridge is only attached inside getWebView, so the field
                // is set by the time the page can call.
                webView.post(() -> webView.evaluateJavascript(script, null));
            });
        }

        @JavascriptInterface
        public void onClose() {
            Activity activity = webViewClient.activity;
            if (activity != null) {
                // Bridge methods are not called on the UI thread, so finishing is handed to the
                // activity's UI thread.
                activity.runOnUiThread(activity::finish);
            }
        }
    }
}
