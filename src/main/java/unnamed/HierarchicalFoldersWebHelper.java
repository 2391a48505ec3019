/*
 * Loads a bundled HTML page into a WebView and fills it with a folder tree by running JavaScript
 * that sets fields on window.hierarchicalFolders and then calls its init. showFolders is the entry
 * point: on its first call it creates a shared executor and a page client, then loads the page.
 * When the page finishes loading for the first time, the client renders the folders it captured.
 * Once the page has loaded, later calls render right away with their own arguments. The state
 * lives in static fields, so every WebView passed in shares one executor, one page client and one
 * set of loaded flags. Scripts always run after a 250 ms delay, on the view's thread.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraFolder;

import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HierarchicalFoldersWebHelper {
  /**
   * Created once in showFolders; its onPageFinished closes over the arguments of that first call.
   */
  public static WebViewClient pageClient;
  
  /**
   * Null until the first showFolders call, so evaluateScript must not run before it.
   */
  public static TaskExecutor taskExecutor;
  
  /**
   * Set once setUpWebView has been called from the first showFolders call; never reset.
   */
  public static boolean webViewInitialized;
  
  /**
   * Set by the page client after the first onPageFinished; decides whether showFolders renders at
   * once or reloads.
   */
  public static boolean pageLoaded;
  
  /**
   * Set when showFolders renders directly; nothing here reads it.
   */
  public static boolean foldersShown;
  
  // runs the script in the web view on its UI thread after a short delay
  public static void evaluateScript(String script, WebView webView) {
    // The 250 ms wait goes through the executor; EvaluateScriptRunnable then posts to the view,
    // which runs PostScriptAction.
    taskExecutor.schedule(Void.class, new EvaluateScriptRunnable(webView, script), 250L, TimeUnit.MILLISECONDS);
  }
  
  /**
   * Builds the icon colour object from the theme: dark gives selected #DC9234 and default #FFFFFF;
   * light gives #1F6BF1 for both.
   */
  public static String iconColorsJson() {
    boolean isDark = ThemeSettings.getInstance().darkTheme;
    JSONObject json = new JSONObject();
    try {
      json.put("selected", isDark ? "#DC9234" : "#1F6BF1");
      json.put("default", isDark ? "#FFFFFF" : "#1F6BF1");
    } catch(JSONException exception) {
      // The keys and values are fixed strings, so the checked exception is rethrown unchecked.
      throw new RuntimeException(exception);
    } 
    return json.toString();
  }
  
  /**
   * Builds one script that sets every page field in order and calls init last, so the page reads
   * settings that are already in place.
   */
  public static void renderFolders(final WebView webview, InfraFolder[] folders, String selectedFolder, Account account) {
    // With no folders, nothing is scheduled and the page keeps what it showed before.
    if (folders == null)
      return; 
    boolean isDark = ThemeSettings.getInstance().darkTheme;
    // selectedFolder goes inside single quotes without escaping, so a null becomes the text
    // 'null'. With no account, provider is 'gmail' and isUnified is false.
    evaluateScript(new StringBuilder()
        .append("window.hierarchicalFolders.translationsObject = ").append(translationsJson()).append(";")
        .append("window.hierarchicalFolders.hideFoldersContextMenu = false;")
        .append("window.hierarchicalFolders.selectedFolderId = '").append(selectedFolder).append("';")
        .append("window.hierarchicalFolders.folders = ").append(foldersToJson(folders)).append(";")
        .append("window.hierarchicalFolders.maxBadgeCount = 99;")
        .append("window.hierarchicalFolders.shouldHaveSearch = false;")
        .append("window.hierarchicalFolders.iconColors = ").append(iconColorsJson()).append(";")
        .append("window.hierarchicalFolders.isDialog = true;")
        .append("window.hierarchicalFolders.isOpen = true;")
        .append("window.hierarchicalFolders.isMobile = true;")
        .append("window.hierarchicalFolders.themeType = ").append(isDark ? "'dark'" : "'light'").append(";")
        .append("window.hierarchicalFolders.disableTooltips = true;").append("window.hierarchicalFolders.provider = '")
        .append((account != null) ? account.getProvider().name().toLowerCase() : "gmail").append("';")
        .append("window.hierarchicalFolders.isUnified = ").append((account != null && account.isUnified())).append(";")
        .append("window.hierarchicalFolders.isDefaultTheme = false;")
        .append("window.hierarchicalFolders.init();")
        .toString(), webview);
  }
  
  /**
   * Turns each folder into a JSON object in array order. The output is a JSON array string that
   * renderFolders puts straight into the script.
   */
  public static String foldersToJson(InfraFolder[] infraFolders) {
    JSONArray jsonarray = new JSONArray();
    for (int i = 0; i < infraFolders.length; ) {
      JSONObject Folder = new JSONObject();
      try {
        Folder.put("id", infraFolders[i].id);
        Folder.put("name", infraFolders[i].getName());
        // The type enum's name is lowercased in the default locale; a missing type becomes an
        // empty string.
        Folder.put("type", (infraFolders[i].type != null) ? infraFolders[i].type.name().toLowerCase(Locale.getDefault()) : "");
        Folder.put("path", infraFolders[i].getPath());
        Folder.put("serverPath", infraFolders[i].serverPath);
        Folder.put("localizedPath", infraFolders[i].localizedPath);
        Folder.put("parentId", infraFolders[i].parentId);
        // Every folder gets the delimiter "/", whatever its own path uses.
        Folder.put("delim", "/");
        Folder.put("depth", infraFolders[i].depth);
        Folder.put("method", infraFolders[i].method);
        Folder.put("syncGranularity", infraFolders[i].syncGranularity);
        Folder.put("localMessageCount", infraFolders[i].localMessageCount);
        Folder.put("estimatedUnsyncedMessages", infraFolders[i].estimatedUnsyncedMessages);
        Folder.put("syncedThrough", infraFolders[i].syncedThrough);
        Folder.put("lastSuccessfulSyncAt", infraFolders[i].lastSuccessfulSyncAt);
        Folder.put("lastAttemptedSyncAt", infraFolders[i].lastAttemptedSyncAt);
        Folder.put("lastFailedSyncAt", infraFolders[i].lastFailedSyncAt);
        Folder.put("failedSyncsSinceLastSuccessfulSync", infraFolders[i].failedSyncsSinceLastSuccessfulSync);
        Folder.put("localUnreadConversations", infraFolders[i].localUnreadConversations);
        Folder.put("unreadMessages", infraFolders[i].unreadMessages);
        Folder.put("localConversationsCount", infraFolders[i].localUnreadConversations);
        // In org.json, putting null removes the key, so childFolders and title are absent from
        // each object.
        Folder.put("childFolders", null);
        Folder.put("title", null);
      } catch(JSONException localJSONException) {
        // If a put fails, the error is logged and the partly filled object is still added. A null
        // array element throws NullPointerException, which is not caught here.
        Logger.error(localJSONException);
      } 
      jsonarray.put(Folder);
      i = i + 1;
    } 
    return jsonarray.toString();
  }
  
  /**
   * Configures the view, reads the page from the app's assets and loads it. The JS bridge and the
   * page client are attached only if the page was read.
   */
  public static void setUpWebView(Context context, WebView webView, Object jsCallHandler, String assetDir, String assetFileName, WebViewClient pageViewClient) {
    try {
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      // Remote debugging of web contents is switched on only in debug builds, on API 19 or later,
      // where the call exists.
      if (Blue.BLUE_DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        WebView.setWebContentsDebuggingEnabled(true); 
      webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
              super.onProgressChanged(view, progress);
            }
          });
      webView.getSettings().setAllowFileAccess(true);
      webView.getSettings().setJavaScriptEnabled(true);
      // The asset path is assetDir/assetFileName; a missing file throws and ends up in the catch
      // below.
      InputStream inputStream = context.getAssets().open(assetDir + "/" + assetFileName);
      if (inputStream != null) {
        String page;
        try {
          // Decodes with the platform default charset, and the finally closes the stream even if
          // reading fails.
          page = IOUtils.toString(inputStream);
        } finally {
          inputStream.close();
        }
        if (page != null) {
          // The base URL under android_asset/assetDir lets relative script and style links in the
          // page resolve to bundled files.
          webView.loadDataWithBaseURL("file:///android_asset/" + assetDir, page, "text/html", "UTF-8", null);
          // Page scripts reach jsCallHandler's exposed methods through the global name
          // AndroidInterface.
          webView.addJavascriptInterface(jsCallHandler, "AndroidInterface");
          webView.setWebViewClient(pageViewClient);
        } 
      } 
    } catch(Exception exception) {
      // Any failure is only printed, which leaves the view without a page and pageLoaded false.
      exception.printStackTrace();
    } 
  }
  
  /**
   * Order of effects: on the first call the view is set up, and the page is loaded; if the page is
   * ready, the progress bar is hidden and the folders are rendered; otherwise the page is set up
   * again and the client renders once loading finishes.
   */
  public static void showFolders(final Context context, final WebView webView, ProgressBar progressBar, Object jsCallHandler, final String assetDir, final String assetFileName, final Account account, final InfraFolder[] folders, final String selectedFolder) {
    Logger.debug("FOLDERSCOMPONENT Were CALED");
    if (!webViewInitialized) {
      taskExecutor = new TaskExecutor();
      pageClient = new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
            // The guard makes this automatic render happen only once, whatever later loads occur.
            if (!HierarchicalFoldersWebHelper.pageLoaded)
              HierarchicalFoldersWebHelper.renderFolders(webView, folders, selectedFolder, account); 
            HierarchicalFoldersWebHelper.pageLoaded = true;
            super.onPageFinished(view, url);
          }
        };
      setUpWebView(context, webView, jsCallHandler, assetDir, assetFileName, pageClient);
      webViewInitialized = true;
    } 
    System.currentTimeMillis();
    if (pageLoaded) {
      progressBar.setVisibility(View.GONE);
      renderFolders(webView, folders, selectedFolder, account);
      foldersShown = true;
    } else {
      // On the first call this runs right after the set-up above, so the asset is loaded and the
      // client assigned once more.
      setUpWebView(context, webView, jsCallHandler, assetDir, assetFileName, pageClient);
    } 
  }
  
  /**
   * Collects localized names for special and unified mailboxes and a few UI labels. Each is looked
   * up by key, with an Android string resource as the second argument.
   */
  public static String translationsJson() {
    JSONObject json = new JSONObject();
    Localizer localizer = Localizer.getInstance();
    // Fetched before the try and put later under the same key.
    String smartOutbox = localizer.getString("special_mailbox_name_smart_outbox", R.string.special_mailbox_name_smart_outbox);
    try {
      json.put("special_mailbox_name_inbox", localizer.getString("special_mailbox_name_inbox", R.string.special_mailbox_name_inbox));
      json.put("special_mailbox_name_drafts", localizer.getString("special_mailbox_name_drafts", R.string.special_mailbox_name_drafts));
      json.put("special_mailbox_name_sent", localizer.getString("special_mailbox_name_sent", R.string.special_mailbox_name_sent));
      json.put("special_mailbox_name_trash", localizer.getString("special_mailbox_name_trash", R.string.special_mailbox_name_trash));
      json.put("special_mailbox_name_important", localizer.getString("special_mailbox_name_important", R.string.special_mailbox_name_important));
      json.put("special_mailbox_name_spam", localizer.getString("special_mailbox_name_spam", R.string.special_mailbox_name_spam));
      json.put("special_mailbox_name_outbox", localizer.getString("special_mailbox_name_outbox", R.string.special_mailbox_name_outbox));
      json.put("special_mailbox_name_google_all_mail", localizer.getString("special_mailbox_name_google_all_mail", R.string.special_mailbox_name_google_all_mail));
      json.put("unified_inbox_name", localizer.getString("unified_inbox_name", R.string.unified_inbox_name));
      json.put("unified_archive_name", localizer.getString("unified_archive_name", R.string.unified_archive_name));
      json.put("unified_drafts_name", localizer.getString("unified_drafts_name", R.string.unified_drafts_name));
      json.put("unified_tma_mentioned", localizer.getString("unified_tma_mentioned", R.string.unified_tma_mentioned));
      json.put("tma_mentioned", localizer.getString("tma_mentioned", R.string.tma_mentioned));
      json.put("special_mailbox_name_archive", localizer.getString("special_mailbox_name_archive", R.string.special_mailbox_name_archive));
      json.put("unified_outbox_name", localizer.getString("unified_outbox_name", R.string.unified_outbox_name));
      json.put("special_mailbox_name_smart_outbox", smartOutbox);
      json.put("unified_sent_name", localizer.getString("unified_sent_name", R.string.unified_sent_name));
      json.put("special_mailbox_name_smart_sent", localizer.getString("special_mailbox_name_smart_sent", R.string.special_mailbox_name_smart_sent));
      json.put("special_mailbox_name_important", localizer.getString("special_mailbox_name_important", R.string.special_mailbox_name_important));
      json.put("unified_trash_name", localizer.getString("unified_trash_name", R.string.unified_trash_name));
      json.put("unified_spam_name", localizer.getString("unified_spam_name", R.string.unified_spam_name));
      json.put("unified", localizer.getString("unified", R.string.unified));
      json.put("messages_filter_flagged", localizer.getString("messages_filter_flagged", R.string.messages_filter_flagged));
      json.put("edit_more", localizer.getString("edit_more", R.string.edit_more));
      json.put("edit_less", localizer.getString("edit_less", R.string.edit_less));
    } catch(JSONException exception) {
      // Keys and values are strings, so the checked exception is rethrown unchecked.
      throw new RuntimeException(exception);
    } 
    return json.toString();
  }
}
