/*
 * Shows the HTML passed in the html extra, resolved against base_url, in a full-screen WebView
 * with the action bar hidden, and times the visit. SessionTimer starts in onCreate, pauses and
 * resumes with the activity, and stops in reportAndFinish. reportAndFinish logs the active and
 * on-screen durations in seconds, together with the base URL and the action, and then finishes.
 * The close button handler goes through reportAndFinish with the action android_ui.
 */
package com.belroria.blue.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.belroria.blue.R;

import unnamed.AppHelper;
import unnamed.SessionTimer;
import unnamed.Analytics;
import unnamed.Localizer;

/**
 * Shows the "what's new" page in a web view.
 */
public class WhatsNewActivity extends AppCompatActivity {

    public WebView webView;
    public SessionTimer timer = new SessionTimer();
    public String baseUrl;

    public void onCloseClicked(View view) {
        reportAndFinish("android_ui");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(Localizer.getInstance().getString("whats_new_label", R.string.whats_new_label));
        super.onCreate(savedInstanceState);
        AppHelper.initActivity(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_whats_new, null);

        webView = (WebView) view.findViewById(R.id.webView);
        // The bridge object is visible to page scripts under the name android, and its class
        // declares only a constructor.
        webView.addJavascriptInterface(new AndroidBridge(this), "android");
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadsImagesAutomatically(true);

        String html = getIntent().getStringExtra("html");
        baseUrl = getIntent().getStringExtra("base_url");
        // baseUrl is also kept in a field, because reportAndFinish sends it with the close event.
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf8", "");
        setContentView(view);

        timer.start();

        Analytics.logScreen("whatsnew");
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        timer.resume();
    }

    public class AndroidBridge {

        public AndroidBridge(Context context) {
        }
    }

    /**
     * The timer is stopped first so the logged times are final. Both readings are divided by 1000
     * to give seconds before they are passed to Analytics.logWhatsNewClose.
     */
    public final void reportAndFinish(String action) {
        timer.stop();

        long active = Math.round(timer.getActiveTime() / 1000L);
        long onscreen = Math.round(timer.getOnScreenTime() / 1000L);
        Analytics.logWhatsNewClose(baseUrl, action, active, onscreen);

        finish();
    }
}
