/*
 * Hosts a WebView that loads a page chosen from the launching intent: a deep link, an
 * install-referrer URL, inline HTML, a POST target, or the bundled announcements HTML. onCreate
 * restores the saved fields and then calls handleIntent, which decides the URL, sets up the
 * WebView and starts the load. onNewIntent clears url and locale and runs handleIntent again.
 * UrlLoadingClient intercepts later navigation: mail, Facebook and Twitter links go to other
 * activities, and the rest load in place. The fields url, locale, deepLink, deepLinkInstall and
 * youtubeWebView are shared by these paths and saved in onSaveInstanceState, so a recreated
 * activity rebuilds the same page.
 */
package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belroria.blue.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import unnamed.AppHelper;
import unnamed.Analytics;
import unnamed.ServerConfig;
import org.apache.commons.lang.StringUtils;
import unnamed.Localizer;

/**
 * Simple class implementation for webView
 */
public class WebViewActivity extends BlueActivity {

    private ProgressBar progressBar;

    /**
     * Locale code that has already been appended to url. If it is non-null after a restore, url
     * already ends with it, so handleIntent skips appending it again. isSupportedLocale may
     * rewrite it to he.
     */
    private String locale;
    private WebView webView;
    /**
     * Holds a page address, or the HTML markup that is handed to loadDataWithBaseURL when
     * EXTRA_IS_DATA_CONTENT is set or reloadContent runs.
     */
    private String url;
    /**
     * Comes from EXTRA_IS_YOUTUBE_WEBVIEW. When true, navigation is not routed but triggers
     * reloadContent, and back or up always leaves the activity instead of going through history.
     */
    private boolean youtubeWebView;
    /**
     * Set when the intent data starts with the s.app.example ws path. Such pages are loaded inside
     * an iframe, and back finishes the activity.
     */
    private boolean deepLink;
    /**
     * Set once a supported install referrer has been decoded into url. It turns off JavaScript
     * during setup and selects iframe loading.
     */
    private boolean deepLinkInstall;
    /**
     * Maps each announcement link href to its visible title. It is filled only when the
     * announcements asset is parsed and stays null otherwise, which turns off link-click logging.
     */
    private Map<String, String> linkTitles;

    /**
     * Routes each navigation by its URL prefix, and the first matching branch wins. So mailto is
     * checked before the Facebook rules, and Twitter before the generic load in this WebView.
     */
    private class UrlLoadingClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // Returning true means this method has handled the navigation. It returns false only
            // for a null URL, a URL starting with data, or the youtube mode, and the WebView then
            // proceeds on its own.
            if (!youtubeWebView) {
                if (urlString != null && urlString.startsWith("mailto:")) {
                    // Mail links open MessageCompose with the mailto URI as data and a flag that
                    // puts focus on the subject.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlString), WebViewActivity.this, MessageCompose.class);
                    intent.putExtra("focus_subject", true);
                    WebViewActivity.this.startActivity(intent);
                    return true;
                } else if (urlString != null && urlString.startsWith("https://m.facebook.com/") && urlString.contains("referer")) {
                    Analytics.logFacebookFollow();
                    return handleFacebookUrl(urlString, webView, true);
                } else if (urlString != null && urlString.startsWith("https://m.facebook.com/") && linkTitles != null) {
                    if (urlString.startsWith("https://m.facebook.com/")) {
                        Analytics.logLinkClick(urlString, linkTitles.get(urlString.replace("https://m.facebook.com/", "https://www.facebook.com/")));
                    } else {
                        Analytics.logLinkClick(urlString, linkTitles.get(urlString));
                    }
                    return handleFacebookUrl(urlString, webView, false);
                } else if (urlString != null && urlString.startsWith("https://www.facebook.com/")) {
                    //desktop link
                    shouldOverrideUrlLoading(view, urlString.replace("https://www.facebook.com/", "https://m.facebook.com/"));
                    // The URL is rewritten to the mobile host and passed through this method
                    // again, so the m.facebook.com branches above deal with it.
                    return true;
                } else if (urlString != null && !urlString.startsWith("data")) {
                    // A follow intent is handed to whatever activity resolves ACTION_VIEW. If none
                    // resolves, nothing opens, but the navigation is still consumed.
                    if (urlString.startsWith("https://twitter.com/intent/follow")){
                        Analytics.logTwitterFollow();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        return true;
                    } else if (urlString.startsWith("https://twitter.com/")){
                        if (linkTitles != null) {
                            Analytics.logLinkClick(urlString, linkTitles.get(urlString));
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        return true;
                    }
                    // Every other non-data URL, including plain http and https, is loaded by hand
                    // in this same WebView.
                    view.loadUrl(urlString);
                    return true;
                }
            } else {
                // In the youtube mode any navigation attempt puts the original markup back
                // instead.
                reloadContent();
            }
            return false;
        }
    }

    /**
     * Calls a public no-argument WebView method by its name through reflection. A null view and
     * any lookup or invocation exception are silently ignored.
     */
    private void invokeWebViewMethod(WebView webView, String methodName) {
        try {
            if (webView != null) {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a page with a full-size, borderless iframe. The URL is HTML-escaped before it goes
     * into the single-quoted src attribute, so a&b is written as a&amp;b. A null URL appends the
     * text null.
     */
    private String buildIframeHtml(String iframeUrl) {
        StringBuilder webViewContent = new StringBuilder();
        webViewContent.append("<body style=\"margin: 0px;\">")
                .append("<iframe style=\"width: 100%;height: 100%;border: 0px;\" src=\'")
                .append(iframeUrl != null ? TextUtils.htmlEncode(iframeUrl) : null)
                .append("'></iframe>")
                .append("</body>");
        return webViewContent.toString();
    }

    /**
     * Must run after setContentView, because it looks up the WebView and the progress bar. It
     * fills url and the flags, sets up the WebView, then loads inline data, the announcements
     * asset, a POST, an iframe or a plain URL.
     */
    private void handleIntent(Intent intent, String title) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String path = intent.getData().toString();
            if (path.startsWith("https://s.app.example/ws/")) {
                // from deep linking
                url = path + "?hb=1";
                deepLink = true;
            }
        }

        // navigate back to parent activity (Accounts) in back stack for deep links
        if (intent != null && intent.getAction() != null && !intent.getBooleanExtra("HANDLED_DEEP_LINK_BACKSTACK", false)
                    && (deepLink || "action_install_referrer".equals(intent.getAction()))) {
            // Rebuilds the back stack as Accounts followed by this same intent. The intent is
            // marked HANDLED_DEEP_LINK_BACKSTACK so the relaunched copy skips this block and does
            // not loop. This instance finishes and returns before any view is touched.
            final TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setClass(getApplicationContext(), Accounts.class);
            taskStackBuilder.addNextIntent(homeIntent);
            intent.putExtra("HANDLED_DEEP_LINK_BACKSTACK", true);
            taskStackBuilder.addNextIntent(intent);
            finish();
            startActivities(taskStackBuilder.getIntents());
            return;
        }

        AppHelper.setActionBarTitle(this, title);
        webView = (WebView) findViewById(R.id.webview_custom);
        webView.getSettings().setDomStorageEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);

        if (intent != null) {
            youtubeWebView = intent.getBooleanExtra("EXTRA_IS_YOUTUBE_WEBVIEW", false);
        }

        if (intent != null) {
            if ("action_install_referrer".equals(intent.getAction())) {
                if (intent.hasExtra("referrer")) {
                    String referrer = intent.getStringExtra("referrer");
                    boolean isSupportedLink = false;
                    // The raw, still-encoded referrer must start with one of
                    // ServerConfig.serverUrls; otherwise the activity closes without loading
                    // anything.
                    for (String s : ServerConfig.serverUrls) {
                        if (referrer.startsWith(s)) {
                            isSupportedLink = true;
                            break;
                        }
                    }

                    if (isSupportedLink) {
                        try {
                            // The referrer is URL-decoded, a trailing P is replaced with F, and a
                            // leading launch_url= is cut off. For example, a decoded value ending
                            // in pageP becomes one ending in pageF.
                            url = URLDecoder.decode(referrer, "UTF-8");
                            if (url.endsWith("P")) {
                                url = url.substring(0, url.length() - 1) + "F";
                            }
                            if (url.startsWith("launch_url=")) {
                                url = url.substring(url.indexOf('=') + 1, url.length());
                            }

                            deepLinkInstall = true;
                        } catch (UnsupportedEncodingException e) {
                        }
                    } else {
                        finish();
                        return;
                    }
                }
            } else {
                if (url == null) {
                    // Intent data is used only when a deep link or a restored state has not
                    // already set url.
                    url = intent.getDataString();
                }
            }
        }

        webView.setWebViewClient(new UrlLoadingClient());
        if (deepLinkInstall) {
            // Referrer pages start with JavaScript off. Only the announcements branch below turns
            // it back on.
            webView.getSettings().setJavaScriptEnabled(false);
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // be sure to refresh cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (!youtubeWebView) {
            webView.getSettings().setBuiltInZoomControls(true);
            // Wide viewport with initial scale 1, which zooms out to fit the page, is used only
            // for regular pages, not for the deep-link iframe wrapper.
            if (!deepLink && !deepLinkInstall) {
                webView.getSettings().setUseWideViewPort(true);
                webView.setInitialScale(1);
            }
        } else {
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
        }
        // A progress of 100 hides the bar, and any lower value shows it at that percentage.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        if (intent.getBooleanExtra("EXTRA_IS_DATA_CONTENT", false)) {
            webView.loadDataWithBaseURL("http://", url, "text/html", "utf-8", null);
        } else {
            boolean isAnnouncementsRequest = false;
            if (intent.hasExtra("TITLE")) {
                String titleExtra = intent.getStringExtra("TITLE");
                // The announcements page is recognised only when the TITLE extra equals the
                // localized announcements string.
                if (Localizer.getInstance().getString("announcments", R.string.announcments).equals(titleExtra)) {
                    isAnnouncementsRequest = true;
                }
            }

            if (isAnnouncementsRequest) {
                try {
                    String htmlContent = null;
                    InputStream inputStream = null;
                    // Default servers use single.html and the BM variant uses single_2.html. With
                    // neither, no stream is opened and nothing is loaded.
                    if (ServerConfig.useDefaultServers) {
                        inputStream = getAssets().open("announcements/single.html");
                    } else if (AppHelper.isVariant("BM")) {
                        inputStream = getAssets().open("announcements/single_2.html");
                    }

                    if (inputStream != null) {
                        try {
                            htmlContent = IOUtils.toString(inputStream);
                        } finally {
                            IOUtils.closeQuietly(inputStream);
                        }
                        if (htmlContent != null) {
                            linkTitles = new HashMap<>();

                            // For each li element, the href of its first element with that
                            // attribute becomes the key, and the text of its mbar_title elements
                            // becomes the value.
                            for (Element listElement : Jsoup.parse(htmlContent).getElementsByTag("li")) {
                                String href = listElement.getElementsByAttribute("href").get(0).attr("href");
                                String linkTitle = listElement.getElementsByClass("mbar_title").text();
                                linkTitles.put(href, linkTitle);
                            }

                            //replace logo and color
                            if (AppHelper.isVariant("BM")) {
                                String oldColorClass = "#0F5594";
                                String oldLogoClass = "bm-white-logo.png";

                                // replaceFirst takes its first argument as a regular expression
                                // and changes only the first match of the logo name and of the
                                // colour.
                                htmlContent = htmlContent.replaceFirst(oldLogoClass, "ty-white-logo.png");
                                htmlContent = htmlContent.replaceFirst(oldColorClass, "#537DE7");
                            }

                            // The asset folder is the base URL, so relative image and style paths
                            // in the HTML resolve to bundled files.
                            webView.loadDataWithBaseURL("file:///android_asset/announcements", htmlContent, "text/html", "UTF-8", null);

                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDisplayZoomControls(false);
                        }
                    }
                } catch (IOException e) {
                    //too bad if exception occurs - webview will not be loaded
                }
                // Announcements never fall through to the URL loading below, even when reading the
                // asset fails.
                return;
            }

            //hide zoom controls for some resources
            if ((url != null && (url.startsWith("http://apphelp.example/") || url.equals("http://app.example/faq/"))) || (deepLinkInstall || deepLink)) {
                // Zoom gestures stay on, but the on-screen zoom buttons are hidden for the help
                // pages and for deep links.
                WebSettings settings = webView.getSettings();
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setDomStorageEnabled(true);
            }
            // A restored locale means the restored url already ends with it.
            if (locale == null && intent != null && intent.hasExtra("EXTRA_LOCALE")) {
                locale = intent.getStringExtra("EXTRA_LOCALE");
                if (isSupportedLocale(locale)) {
                    // A supported code is lowercased and appended as a path segment, so a base
                    // ending in faq with locale FR ends in faq/fr. For he or iw, isSupportedLocale
                    // has already set the field to he, so the segment is he.
                    url = url + "/" + locale.toLowerCase();
                }
            }

            String postParams = intent.getStringExtra("EXTRA_POST_PARAMS");
            // When EXTRA_POST_PARAMS is present, the page is requested with POST and a body made
            // from that string; otherwise a normal GET is made.
            if (postParams != null) {
                byte[] postParamBytes = EncodingUtils.getBytes(postParams, "base64");
                webView.postUrl(url, postParamBytes);
            } else {
                if (deepLink || deepLinkInstall) {
                    // load deep links in an iframe
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posting to the view queue runs the load on the UI thread after the
                            // current setup has finished.
                            webView.loadData(buildIframeHtml(url),
                                "text/html; charset=utf-8", "UTF-8");
                        }
                    });
                } else {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Applies the same server-prefix test as the referrer branch of handleIntent. onCreate uses it
     * to decide whether a referrer intent's TITLE is shown.
     */
    private boolean isReferrerMatch(Intent intent) {
        if (intent != null && "action_install_referrer".equals(intent.getAction())) {
            if (intent.hasExtra("referrer")) {
                String referrer = intent.getStringExtra("referrer");
                for (String s : ServerConfig.serverUrls) {
                    if (referrer.startsWith(s)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens a Facebook link outside the WebView and always returns true. useAppPage targets the
     * fixed page, and otherwise the clicked URL is wrapped in the fb facewebmodal scheme. If
     * com.facebook.katana is installed, the fb: URI is tried first once the version check passes.
     * If the package is missing, the web URL opens directly, and if no activity resolves the link,
     * the web URL opens and the click is logged.
     */
    private boolean handleFacebookUrl(String url, WebView view, boolean useAppPage) {
        String id = "123456789012345";
        boolean facebookAppInstalled = false;
        Context context = view.getContext();
        PackageManager packageManager = context.getPackageManager();
        String link = "";
        String data = "";
        if (useAppPage) {
            link = "https://www.facebook.com/ExamplePage/";
            data = "fb://page/" + id;
        } else {
            link = data = data.concat("fb://facewebmodal/f?href=").concat(url);
        }

        try {
            PackageInfo info = packageManager.getPackageInfo("com.facebook.katana", 0);
            facebookAppInstalled = (info.versionCode >= 3002850);
            if (facebookAppInstalled) {
                link = data;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package is not installed, so the plain web URL is opened and nothing is logged
            // here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivity(intent);
            }
            return true;
        }
        //no app handles the Facebook link, open the url in a web browser
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        }
        if (useAppPage) {
            Analytics.logFacebookFollow();
        } else {
            if (linkTitles != null) {
                Analytics.logLinkClick(link, linkTitles.get(link));
            }
        }
        return true;
    }

    /**
     * Pauses this WebView through reflection, then the JavaScript timers, which pauseTimers stops
     * for every WebView in the process.
     */
    private void pauseWebView() {
        invokeWebViewMethod(webView, "onPause");
        webView.pauseTimers();
    }

    private void reloadContent() {
        webView.loadUrl("about:blank");
        webView.loadDataWithBaseURL("http://", url, "text/html", "utf-8", null);
    }

    private void resumeWebView() {
        invokeWebViewMethod(webView, "onResume");
        // Timers stopped in pauseWebView are resumed here.
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * Lowercases the code and returns true for the listed codes, which fall through to a shared
     * return. As a side effect, he and iw overwrite the locale field with he, and that value is
     * what handleIntent then appends.
     */
    private boolean isSupportedLocale(String locale) {
        if (StringUtils.isNotEmpty(locale)) {
            locale = locale.toLowerCase();
        }
        switch (locale) {
            case "ja":
            case "ru":
            case "it":
            case "es":
            case "pt":
            case "fr":
            case "de":
            case "zh":
                //Chinese
            case "ar":
                //Arabic
            case "nl":
                //Dutch
            case "pl":
                //Polish
            case "tr":
                //Turkish
            case "el":
                //Greek
            case "hr":
                //Croatian
            case "hu":
                //Hungarian
            case "cs":
                //Czech
            case "fi":
                //Finnish
            case "ko":
                //Korean
            case "nb":
                //Norwegian
            case "id":
                //Indonesian
            case "hi":
                // Hindi
                return true;
            case "he":
            case "iw":
                // Converting to Hebrew
                this.locale = "he";
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the youtube mode reloads its markup on a handled configuration change; other pages
        // keep their current state.
        if (youtubeWebView) {
            reloadContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String title = "";
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("TITLE")) {
            if (intent.getAction() != null && intent.getAction().equals("action_install_referrer")) {
                if (isReferrerMatch(intent)) {
                    title = intent.getExtras().getString("TITLE", "");
                    setTitle(title);
                }
            } else {
                title = intent.getExtras().getString("TITLE", "");
                setTitle(title);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("IS_YOUTUBE_WEB_VIEW_KEY")) {
                youtubeWebView = savedInstanceState.getBoolean("IS_YOUTUBE_WEB_VIEW_KEY");
            }

            if (savedInstanceState.containsKey("IS_DATA_STRING")) {
                url = savedInstanceState.getString("IS_DATA_STRING");
            }

            if (savedInstanceState.containsKey("IS_DEEP_LINK_KEY")) {
                deepLink = savedInstanceState.getBoolean("IS_DEEP_LINK_KEY");
            }

            if (savedInstanceState.containsKey("IS_DEEP_LINK_INSTALL_KEY")) {
                deepLinkInstall = savedInstanceState.getBoolean("IS_DEEP_LINK_INSTALL_KEY");
            }

            if (savedInstanceState.containsKey("EXTRA_LOCALE")) {
                locale = savedInstanceState.getString("EXTRA_LOCALE");
            }
        }
        handleIntent(intent, title);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // pauseTimers in onPause affects every WebView, so the timers are restarted before the
            // activity is destroyed.
            webView.resumeTimers();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a deep link finishes the activity. Otherwise back steps through the WebView
        // history, and it finishes when there is no history or in the youtube mode.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (deepLink || deepLinkInstall) {
                        finish();
                    }
                    if (webView.canGoBack() && !youtubeWebView) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent brings its own address and locale.
        url = null;
        locale = null;
        handleIntent(intent, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar up button follows the back-key rules, but with empty history it calls
        // onBackPressed instead of finish.
        if (menuItem.getItemId() == android.R.id.home) {
            if (deepLink || deepLinkInstall) {
                finish();
            }
            if (webView.canGoBack() && !youtubeWebView) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        pauseWebView();
        super.onPause();
    }

    @Override
    public void onResume() {
        resumeWebView();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes exactly the keys that onCreate reads back. A null url or locale is saved and
        // restored as null.
        outState.putBoolean("IS_YOUTUBE_WEB_VIEW_KEY", youtubeWebView);
        outState.putString("IS_DATA_STRING", url);
        outState.putBoolean("IS_DEEP_LINK_KEY", deepLink);
        outState.putBoolean("IS_DEEP_LINK_INSTALL_KEY", deepLinkInstall);
        outState.putString("EXTRA_LOCALE", locale);
    }
}
