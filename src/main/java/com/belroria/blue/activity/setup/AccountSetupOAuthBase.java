/*
 * Runs an OAuth2 sign-in in a WebView and turns its outcome into either a new account or
 * credentials returned to the caller. onCreate reads the uid extra to choose between creating and
 * re-authenticating, then loads the subclass's URL with its client and bridge. Page callbacks
 * toggle the spinner, and errors open a retry dialog that restarts through the subclass. The
 * static oauthInProgress flag is shared by every instance and is cleared only when a screen
 * finishes.
 */
package com.belroria.blue.activity.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;
import com.belroria.blue.infra.models.UserDetails;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.InfraBridge;
import unnamed.Localizer;

/**
 * An OAuth2 sign-in screen: the provider's sign-in page in a WebView, with the subclass's page events
 * and its JavaScript bridge under the name "HTMLOUT". The subclass exchanges the code it is given for
 * the tokens and the user's address off the UI thread, then calls onAuthSuccess or onAuthFailed.
 */
public abstract class AccountSetupOAuthBase extends BlueActivity {

    /** Set while a sign-in screen is open and not finishing. */
    public static boolean oauthInProgress;

    /**
     * The subclass fills mAccessToken, mRefreshToken, mEmail and mFullName before onAuthSuccess,
     * which copies them into UserDetails.
     */
    protected String mAccessToken;
    protected String mRefreshToken;
    protected String mEmail;
    protected String mFullName;
    protected boolean mIsCreateAccount;
    protected int mRetries;
    protected WebView mWebView;
    private String accountUuid;
    private View progress;

    public abstract String buildAuthUrl();

    public abstract WebViewClient createWebViewClient();

    public abstract Object createJsBridge();

    public abstract void restartActivity();

    public abstract String getDomain();

    public abstract String getAccountTypeName();

    public void applyIntentExtras(Intent intent) {
        accountUuid = intent.getStringExtra("uid");
        // Without a uid extra a new account is created; with one, onAuthSuccess returns
        // credentials for that uid instead.
        mIsCreateAccount = accountUuid == null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPause clears the flag only when the screen is finishing, so a pause that sends the
        // user to another app keeps it set.
        oauthInProgress = true;
        // Runs before buildAuthUrl, so fields set by a subclass override of applyIntentExtras are
        // in place when the URL is built.
        applyIntentExtras(getIntent());
        setContentView(R.layout.web_view_page);
        progress = findViewById(R.id.loading_progress);
        mWebView = findViewById(R.id.webview);
        // JavaScript has to be on for the page to call the HTMLOUT bridge and for injectJavaScript
        // to run scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(createWebViewClient());
        mWebView.addJavascriptInterface(createJsBridge(), "HTMLOUT");
        mWebView.loadUrl(buildAuthUrl());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            oauthInProgress = false;
        }
    }

    /**
     * The URL to ask for a provider endpoint https://HOST/PATH: as given, or, when the "oauthServer"
     * setting names a server (such as http://localhost:PORT), that server's /HOST/PATH.
     */
    public String resolveEndpoint(String url) {
        String server = BluePreferences.getPreferences(this).getSharedPreferences().getString("oauthServer", null);
        return TextUtils.isEmpty(server) ? url : server + "/" + url.substring(url.indexOf("://") + 3);
    }

    /** Runs the script in the page on the UI thread; bridge calls come on a WebView thread. */
    public void injectJavaScript(final WebView view, final String script) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.evaluateJavascript(script, null);
            }
        });
    }

    public void onPageLoadStarted(String page) {
        progress.setVisibility(View.VISIBLE);
    }

    public void onPageLoadFinished(String page) {
        progress.setVisibility(View.GONE);
    }

    public void onPageNetworkError(String page) {
        // Both kinds of page error end in the same retry dialog; each message is looked up by key,
        // with the resource as fallback.
        showError("oauth_network_error", R.string.oauth_network_error);
    }

    public void onPageLoadError(String page) {
        showError("oauth_page_error", R.string.oauth_page_error);
    }

    /** The page gave the code: the page is hidden while it is exchanged. */
    public void onAuthCodeReceived() {
        mWebView.setVisibility(View.GONE);
        // The spinner stays up until onAuthSuccess finishes the screen or an error dialog hides
        // it.
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the exchanging thread with the tokens and mEmail in. A new account is added through the
     * engine, which then lists it for the account store. For the account given by the "uid" extra, the
     * screen hands the new credentials back with that uid, for its host to authenticate the account.
     */
    public void onAuthSuccess() {
        final UserDetails details = new UserDetails();
        details.email = mEmail;
        details.name = mFullName;
        details.accessToken = mAccessToken;
        details.refreshToken = mRefreshToken;
        // Only a new account goes through the engine: the details go as JSON and the domain as a
        // quoted JSON string, so mail.test is passed with its quotes.
        final ApiResponse added = mIsCreateAccount ? InfraBridge.addAccount(InfraBridge.serializer.toJson(details),
                getAccountTypeName(), JSONObject.quote(getDomain())) : null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There are three outcomes. With no add attempted, the uid and details go back to
                // the caller. A successful add returns RESULT_OK alone. An engine error shows the
                // retry dialog and leaves the screen open.
                if (added == null) {
                    setResult(RESULT_OK, new Intent().putExtra("uid", accountUuid).putExtra("user_details", details));
                } else if (added.error == null) {
                    setResult(RESULT_OK);
                } else {
                    showError("oauth_failed", R.string.oauth_failed);
                    // Returning skips finish, so the dialog's retry or cancel decides what happens
                    // next.
                    return;
                }
                finish();
            }
        });
    }

    public void onAuthFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the UI thread, since this is called from the exchanging
                // thread.
                showError("oauth_failed", R.string.oauth_failed);
            }
        });
    }

    private void showError(String key, int resId) {
        // Hides the spinner so only the dialog shows. Retry restarts through the subclass, and
        // cancelling with back or a tap outside finishes the screen.
        progress.setVisibility(View.GONE);
        Localizer localizer = Localizer.getInstance();
        new AlertDialog.Builder(this)
                .setMessage(localizer.getString(key, resId))
                .setPositiveButton(localizer.getString("oauth_retry", R.string.oauth_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
