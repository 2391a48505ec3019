/*
 * Shows a fixed list of three shared items in a WebView page loaded from the app's assets. The
 * list is a static JSON array built once when the class loads, and each entry holds a subject, a
 * link and an image. onCreate registers a Java bridge object with the page. When the page script
 * calls jsReady on that bridge, it posts to the UI thread and evaluates a showMyShares.init call
 * carrying the list as wrapped by buildInitScript.
 */
package com.belroria.blue.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belroria.blue.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppHelper;
import unnamed.Localizer;

public class ShareWebViewActivity extends BlueActivity {

    public WebView webView;

    /**
     * Static, so every instance shares one array, filled by the block below; buildInitScript
     * embeds it as it stands.
     */
    public static final JSONArray shares = new JSONArray();

    static {
        try {
            shares.put(new JSONObject()
                    .put("subject", "Why So Many Millennial Women Are Becoming Nuns")
                    .put("link", "https://share.example/ws/dTkNyV2cl0F")
                    .put("image", "https://logos.example/logos/ec2862eb-8aef-432c-bf6d-9e9fe3b911b8_96x96.png")
            );

            shares.put(new JSONObject()
                    .put("subject", "Sam, 15 ideas in Tattoos and body art")
                    .put("link", "https://share.example/ws/eX5xlId5DKF")
                    .put("image", "https://logos.example/logos/1b38a656-eb45-f23d-4dbd-e954d4f98ff5_96x96.png")
            );

            shares.put(new JSONObject()
                    .put("subject", "Celebrate the 50th anniversary of Apollo 11")
                    .put("link", "http://share.example/ws/Qkm6VJ9EgQF")
                    .put("image", "https://logos.example/logos/dd2417eb-88ad-4f80-b8c3-b51370bf4624_96x96.png")
            );
        } catch (JSONException ignore) {
            // should never happen
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_web_view);

        Localizer localizer = Localizer.getInstance();
        final String title = localizer.getString("my_shares", R.string.my_shares);
        AppHelper.setActionBarTitle(this, title);

        webView = (WebView) findViewById(R.id.share_web_view);
        // Exposes a new ShareClientInterface to the page's JavaScript under the name
        // ShareClientInterface; only its JavascriptInterface-annotated methods can be called from
        // the page.
        webView.addJavascriptInterface(new ShareClientInterface(), "ShareClientInterface");
        webView.loadUrl("file:///android_asset/show_my_shares/show_my_shares_index.html");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(true);

        webView.evaluateJavascript(String.format("showMyShares.init(%s);", ""), null);
    }

    /**
     * Wraps the list under the key myShareList and returns a call to showMyShares.init with that
     * JSON; an empty array, for example, gives showMyShares.init({"myShareList":[]});.
     */
    public final String buildInitScript(JSONArray shareList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("myShareList", shareList);
        } catch (JSONException ignore) {
            // never happens
        }
        return String.format("showMyShares.init(%s);", jsonObject.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home item behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Instances are bound to the enclosing activity, so the bridge can reach its webView and
     * buildInitScript.
     */
    public class ShareClientInterface {

        @JavascriptInterface
        public void jsReady() {
            // Bridge methods are called on a WebView background thread, but evaluateJavascript
            // must run on the UI thread, so the call is posted there.
            ShareWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareWebViewActivity
                            .this
                            .webView
                            .evaluateJavascript(
                                    ShareWebViewActivity.this.buildInitScript(shares),
                                    null
                            );
                }
            });
        }
    }
}
