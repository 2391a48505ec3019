/*
 * Each load method fills a map for one view and passes it to load. load turns the map into the
 * init script, opens the page and runs the script once the page has finished loading. The page and
 * the app talk through the PremiumActionListener bridge, which is added on every load.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.fragment.premium.data.Feature;
import com.belroria.blue.fragment.premium.data.Tier;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the premium page (assets/premium/index.html) into the popup's WebView, in one of its three
 * views, and gives it what to show once it has loaded: window.premiumPopup.init({view, ...}). The
 * page calls back through the bridge named PremiumActionListener.
 */
public class PremiumView {

    public static final String PAGE_URL = "file:///android_asset/premium/index.html";

    public static void loadIntro(Context context, WebView webView, PremiumActionListener listener, String source, String feature, boolean highlight) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("view", "intro");
        data.put("source", source);
        data.put("feature", feature);
        data.put("highlight", highlight);
        load(webView, listener, data);
    }

    public static void loadInfo(Context context, WebView webView, PremiumActionListener listener, PremiumPopupFragment.Mode mode, boolean highlight) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("view", "info");
        data.put("highlight", highlight);
        load(webView, listener, data);
    }

    /**
     * current is the plan the user has (null for a free user): the page offers to manage it.
     */
    public static void loadTiers(Context context, WebView webView, PremiumActionListener listener, ArrayList<Feature> features, ArrayList<Tier> tiers,
                                 Tier current, String source, String feature, boolean rateExceeded, boolean highlight) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("view", "tiers");
        data.put("features", features);
        data.put("tiers", tiers);
        data.put("current", current);
        data.put("source", source);
        data.put("feature", feature);
        data.put("rateExceeded", rateExceeded);
        data.put("highlight", highlight);
        load(webView, listener, data);
    }

    private static void load(WebView webView, PremiumActionListener listener, Map<String, Object> data) {
        // Gson writes the map as a JSON object and by default leaves out null values, so a null
        // current or source is absent rather than null. The info view with highlight gives
        // window.premiumPopup.init({"view":"info","highlight":true}), though the key order may
        // differ.
        final String script = "window.premiumPopup.init(" + new Gson().toJson(data) + ")";
        // Script must be on for both the bridge and the init call.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches the listener under this name; adding it again replaces the earlier one.
        webView.addJavascriptInterface(listener, "PremiumActionListener");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after the page's own script has loaded, so window.premiumPopup exists; the
                // result of the call is ignored.
                view.evaluateJavascript(script, null);
            }
        });
        webView.loadUrl(PAGE_URL);
    }
}
