/*
 * Hosts the contacts web page from the app's assets in a web view and answers its requests. The
 * page calls methods on an object registered as AndroidInterface, and most of them wrap their work
 * in a JsRequest. JsRequest parses the JSON message, runs the work on the app thread pool, and
 * reports back by calling window.receivedNativeResponse with the request's op_id. Native events
 * flow the other way through runJavascript, which posts script to the web view's UI thread:
 * add-contact clicks, account menu picks, contact scripts and sync events. Sync events are
 * received only between onStart and onStop.
 */
package com.belroria.blue.webview.react_component.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;
import com.belroria.blue.webview.react_component.ComponentCustomWebView;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Account;
import unnamed.ApiResponse;
import unnamed.AppHelper;
import unnamed.AppHolder;
import unnamed.ContactsRepository;
import unnamed.ContactsWebViewClient;
import unnamed.InfraBridge;
import unnamed.Localizer;
import unnamed.SyncEvent;

public class ContactsComponentActivity extends BlueActivity {
    /**
     * Static, so all instances share it. It is set when the first contact sync starts, so
     * refreshContacts syncs at most once while the class stays loaded.
     */
    public static boolean contactsSynced;
    /**
     * Null until initViews runs; runJavascript does nothing while it is null.
     */
    public ComponentCustomWebView webView;
    public View anchorView;

    /**
     * Inflates the account menu resource and then adds one item per account, using the account's
     * list index as the item id. Picking an item calls window.handleCreateClick with that
     * account's display name escaped for a single-quoted JavaScript string, so a name like Team's
     * mail is sent as 'Team\'s mail'.
     */
    public final void showAccountMenu() {
        final PopupMenu popupMenu = new PopupMenu(this, anchorView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.account_menu, popupMenu.getMenu());
        final List<Account> accounts = BluePreferences.getPreferences(this).getAccounts();
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < accounts.size(); i++) {
            final Account account = accounts.get(i);
            MenuItem menuItem = menu.add(Menu.NONE, i, Menu.NONE, account.getDisplayName());
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Blue.log("popupCLicked menu %s", account.getDisplayName());
                    String js = String.format("window.handleCreateClick('%s');",
                            StringEscapeUtils.escapeJavaScript(account.getDisplayName()));
                    evaluateScript(ContactsComponentActivity.this, js);
                    return true;
                }
            });
        }
        popupMenu.show();
    }

    public static ComponentCustomWebView getWebView(ContactsComponentActivity activity) {
        return activity.webView;
    }

    /**
     * Called from the getAllTeams bridge request on a pool thread; a JSONException thrown here
     * reaches JsRequest, which reports it to the page as an error.
     */
    public static Object getAllTeams(ContactsComponentActivity activity, JSONObject message) throws JSONException {
        return activity.fetchAllTeams(message);
    }

    /**
     * Turns a request's outcome into a call to window.receivedNativeResponse carrying op_id,
     * result, error and status. opId is inserted as it is, without quotes, while text values
     * become escaped single-quoted literals or JSON.parse calls. An ApiResponse with status 200
     * gives status 200 with its body as the result; any other status gives 400 with its error text
     * as the error. Otherwise an exception gives 400 with "Type: message" as the error, null gives
     * 200 and nothing more, and any other value gives 200 with that value as the result.
     */
    public void sendResponseToJs(String opId, Object result,
                                 Exception exception) {
        try {
            // Slots left as the JavaScript word undefined are dropped by JSON.stringify, so the
            // page sees those keys missing.
            String resultStr = "undefined";
            String errorStr = "undefined";
            int status = 400;
            if (result instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) result;
                if (response.status != 200) {
                    if (response.error != null) {
                        resultStr = "JSON.parse('"
                                + StringEscapeUtils.escapeJavaScript(response.error)
                                + "')";
                    }
                } else {
                    status = 200;
                    if (response.body != null) {
                        // For a body of {"n":1} this produces JSON.parse('{\"n\":1}'), which the
                        // page turns back into the object.
                        errorStr = "JSON.parse('"
                                + StringEscapeUtils.escapeJavaScript(response.body)
                                + "')";
                    }
                }
            } else {
                if (exception != null) {
                    String internalError = exception.getClass().getSimpleName()
                            + ": " + exception.getMessage();
                    resultStr = "'"
                            + StringEscapeUtils.escapeJavaScript(internalError)
                            + "'";
                } else if (result == null) {
                    status = 200;
                } else {
                    status = 200;
                    // A value the helper judges to be JSON goes in as raw script; anything else
                    // becomes a quoted string, so a result of abc arrives as 'abc'.
                    if (AppHelper.isJson(result)) {
                        errorStr = result.toString();
                    } else {
                        errorStr = "'"
                                + StringEscapeUtils.escapeJavaScript(result.toString())
                                + "'";
                    }
                }
            }

            // errorStr holds the result slot and resultStr the error slot
            String resultQuery = String.format(
                    "window.receivedNativeResponse(JSON.stringify({op_id:%s, result: %s, error: %s, status: %s}))",
                    opId, errorStr, resultStr, status);

            // This runs on the pool thread that finished the request; runJavascript moves the
            // evaluation onto the web view's UI thread.
            runJavascript(resultQuery);

        } catch (Exception ex) {
            // A failure while building the call is only logged, so the page then gets no answer
            // for this op_id.
            ex.printStackTrace();
        }

    }

    /**
     * Builds the contacts script off the main thread and evaluates it in the page on the main
     * thread; an error ends the stream without running any script.
     */
    public void refreshContacts() {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // With more than one account the unified contact set is used; otherwise the id "0"
                // is passed to both the account lookup and the script builder.
                String accountUuid = "0";
                if (BluePreferences.getPreferences(AppHolder.getContext()).getAccounts().size() > 1)
                    accountUuid = "unified";

                // The flag is set before syncing starts, so a refresh that overlaps this one does
                // not start a second sync.
                if (!contactsSynced &&
                        AppHelper.hasContactsPermission(AppHolder.getContext())) {
                    contactsSynced = true;
                    Account account = BluePreferences.getPreferences(AppHolder.getContext()).findAccount(accountUuid);
                    ContactsRepository.getInstance().syncContacts(account);
                }

                return ContactsRepository.getInstance().getContactsScript(accountUuid, true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String js) {
                evaluateScript(ContactsComponentActivity.this, js);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public final void setActionBarTitle() {
        AppHelper.setActionBarTitle(this, Localizer.getInstance().getString("settings_names_and_avatar_v3", R.string.settings_names_and_avatar_v3));
    }

    /**
     * The views must be found before loadWebPage runs, because loadHtmlPage uses the webView
     * field.
     */
    public final void initViews() {
        webView = findViewById(R.id.webview);
        anchorView = findViewById(R.id.anchor);
        setActionBarTitle();
        loadWebPage();
        AppHelper.setupActionBar(this);
    }

    /**
     * Loads contacts/contacts_index.html from the assets, with a client bound to this activity and
     * a new ContactsJsInterface as the page's bridge.
     */
    public final void loadWebPage() {
        loadHtmlPage(AppHolder.getContext(), webView, new ContactsWebViewClient(this),
                new ContactsJsInterface(), "contacts", "contacts_index.html");
    }

    /**
     * Loads an asset page into the given web view at most once. It returns false when called off
     * the main thread, when the view is already loaded or loading, or when reading the asset
     * fails, and true otherwise. The loading flag is set before any other work so that a repeated
     * call is refused; this method never clears that flag and never sets loaded.
     */
    @SuppressLint("JavascriptInterface")
    public boolean loadHtmlPage(Context context, ComponentCustomWebView webView, WebViewClient webViewClient,
                                Object jsClass, String folder, String fileName) {
        try {
            if (Looper.getMainLooper() != Looper.myLooper())
                return false;
            if (webView.isLoaded() || webView.isLoadingInProgress()) {
                return false;
            }
            if (context == null)
                context = AppHolder.getContext();
            webView.setLoadingInProgress(true);
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                }
            });
            AssetManager manager = context.getAssets();
            // AssetManager.open throws when the file is missing, which lands in the catch block
            // and returns false.
            InputStream stream = manager.open(folder + "/" + fileName);
            if (stream != null) {
                String html;
                try {
                    html = IOUtils.toString(stream);
                } finally {
                    IOUtils.closeQuietly(stream);
                }
                if (html != null) {
                    String loadPath = "file:///android_asset/" + folder;
                    String mimeType = "text/html";
                    String encoding = "UTF-8";
                    String historyUrl = null;
                    webView.loadDataWithBaseURL(loadPath, html, mimeType,
                            encoding, historyUrl);
                    // Exposes the bridge to page script as window.AndroidInterface; only its
                    // methods marked @JavascriptInterface can be called from the page.
                    webView.addJavascriptInterface(jsClass, "AndroidInterface");
                    webView.setWebViewClient(webViewClient);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public void normalizeSource(ApiResponse response) {
        String data = response.body;
        // A failed fetch has no body; its status and error reach the page as they are.
        if (data != null) {
            // Works on the raw JSON text, so only the exact compact form matches:
            // "source":"phonebook" becomes "source":"phone_book", while a spaced form such as
            // "source": "phonebook" is left unchanged.
            data = data.replace("source\":\"phonebook", "source\":\"phone_book");
            response.body = data;
        }
    }

    /**
     * With several accounts the user picks one from the popup; with a single account, the page's
     * handleCreateClick runs at once with that account's escaped display name.
     */
    public final void onAddContactClicked() {
        List<Account> accounts = BluePreferences.getPreferences(this).getAccounts();
        if (accounts.size() > 1)
            showAccountMenu();
        else {
            Account account = accounts.get(0);
            if (account != null) {
                final String js = String.format("window.handleCreateClick('%s');",
                        StringEscapeUtils.escapeJavaScript(account.getDisplayName()));
                runJavascript(js);
            }
        }
    }

    /**
     * Parses a request from the page and runs it on the thread pool, sending the outcome back to the page.
     */
    public abstract class JsRequest {
        /**
         * Does the request's work on a pool thread; the return value goes to sendResponseToJs and
         * any exception goes to sendError.
         */
        public abstract Object process(JSONObject message, String opId)
                throws Exception;

        /**
         * All the work starts in the constructor, so creating the anonymous subclass is enough to
         * dispatch the request, and the object itself is not kept.
         */
        public JsRequest(String message) {
            String opId = null;
            try {
                JSONObject obj = new JSONObject(message);
                // optString gives an empty string when op_id is absent, so opId stays null only
                // when the message is not valid JSON, and then no response is sent. A numeric
                // op_id of 7 becomes the string "7" and reaches the page as 7.
                opId = obj.optString("op_id");
                JSONObject content = obj.optJSONObject("content");
                // A content object becomes the parameters; when content is missing or is not an
                // object, the whole message is passed instead. For example,
                // {"op_id":7,"content":{"uid":"x"}} gives {"uid":"x"}, while
                // {"op_id":7,"content":"a@b"} passes the whole message.
                final JSONObject params = content != null ? content : obj;
                final String id = opId;
                Blue.getThreadPool().execute(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object result = process(params, id);
                            sendResponseToJs(id, result, null);
                        } catch (Exception e) {
                            sendError(e, id);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (opId != null)
                    sendError(e, opId);
            }
        }

        /**
         * Reports the exception to the page as the error, with status 400.
         */
        public void sendError(Exception e, String opId) {
            e.printStackTrace();
            sendResponseToJs(opId, null, e);
        }
    }

    /**
     * Callers include pool threads and the bridge thread. post queues the call on the web view's
     * UI thread, where evaluateJavascript must run, and the script's result callback is not used.
     */
    public final void runJavascript(final String js) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    getWebView(ContactsComponentActivity.this).evaluateJavascript(js, null);
                }
            });
        }
    }

    public static void evaluateScript(ContactsComponentActivity activity, String js) {
        activity.runJavascript(js);
    }

    /**
     * Resolves the page's uid: "unified" is kept, a known account is mapped to its contacts
     * account id, and an unknown uid becomes null. The groups are then fetched for that id. On
     * status 200 the body must be a JSON array of objects; each object gains isChannel false and
     * start_time -1, and the array is written back. A body that does not parse fails the request
     * through JsRequest, and any other status passes through unchanged.
     */
    public final Object fetchAllTeams(JSONObject message) throws JSONException {
        String uuid = message.optString("uid");
        if (!uuid.equals("unified")) {
            Account account = BluePreferences.getPreferences(AppHolder.getContext()).getAccount(uuid);
            if (account == null)
                uuid = null;
            else
                uuid = account.getContactsAccountId();
        }

        ApiResponse response = InfraBridge.getAllGroupsForAccount(uuid);
        if (response.status == 200) {
            JSONArray arr = new JSONArray(response.body);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                obj.put("isChannel", false);
                obj.put("start_time", -1);
            }

            response.body = arr.toString();
        }

        return response;
    }

    /**
     * These methods run on the web view's bridge thread, not the UI thread, so UI work such as
     * finishing goes through runOnUiThread. The request methods return at once and answer later
     * through receivedNativeResponse.
     */
    public class ContactsJsInterface {
        @JavascriptInterface
        public void contactsComponentError(String message) {
        }

        @JavascriptInterface
        public void onClose() {
            // Closing is handled the same way as finishing.
            onFinish();
        }

        @JavascriptInterface
        public void onCancel(String message) {
        }

        @JavascriptInterface
        public void onFinish() {
            runOnUiThread(ContactsComponentActivity.this::finish);
        }

        @JavascriptInterface
        public void openChat(String message) {

        }

        @JavascriptInterface
        public void reAuth(String message) {

        }

        @JavascriptInterface
        public void sendMessageTo(String message) {

        }

        @JavascriptInterface
        public void setHeader(String message) {

        }

        @JavascriptInterface
        public void openContactWindow(String message) {

        }

        @JavascriptInterface
        public void refetchData(String message) {

        }

        @JavascriptInterface
        public void filterContacts(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.searchContactList(message);
                }
            };
        }

        @JavascriptInterface
        public void getAllContacts(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    // Uses the same uid resolution as fetchAllTeams: "unified" is kept, a known
                    // account is mapped to its contacts account id, and anything else becomes
                    // null.
                    String uuid = message.optString("uid");
                    if (!uuid.equals("unified")) {
                        Account account = BluePreferences.getPreferences(AppHolder.getContext()).getAccount(uuid);
                        if (account == null)
                            uuid = null;
                        else
                            uuid = account.getContactsAccountId();
                    }
                    ApiResponse data = InfraBridge.getAllContactsForAccount(uuid);
                    // Renames the phonebook source value before the page sees the list.
                    normalizeSource(data);
                    return data;
                }
            };
        }

        @JavascriptInterface
        public void getAllTeams(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return ContactsComponentActivity.getAllTeams(ContactsComponentActivity.this, message);
                }
            };
        }

        @JavascriptInterface
        public void updateTeam(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.updateGroup(message);
                }
            };
        }

        @JavascriptInterface
        public void createTeam(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.createGroup(message);
                }
            };
        }

        @JavascriptInterface
        public void createContact(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    // Both fields are read as strings, and a missing key gives an empty string
                    // rather than null.
                    return InfraBridge.createContact(message.optString("uid"), message.optString("contact"));
                }
            };
        }

        @JavascriptInterface
        public void updateContact(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    String uid = message.optString("uid");
                    String contact = message.optString("contact");
                    // When this lookup succeeds, the uid is replaced by the JID it returns;
                    // otherwise the uid is passed on exactly as the page sent it.
                    ApiResponse response = InfraBridge.getDynamicJidForEmail(uid);
                    if (response.status == 200) {
                        uid = response.body;
                        // Single backslashes are doubled unless the text already contains a
                        // doubled one, so a\b becomes a\\b while a\\b stays as it is; only a
                        // looked-up JID goes through this step.
                        if (!uid.contains("\\\\"))
                            uid = uid.replace("\\", "\\\\");
                    }
                    return InfraBridge.updateContact(uid, contact);
                }
            };
        }

        @JavascriptInterface
        public void deleteContact(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    String uid = message.optString("uid");
                    // Applies the same backslash doubling as updateContact, but to the uid exactly
                    // as the page sent it.
                    if (!uid.contains("\\\\")) {
                        uid = uid.replace("\\", "\\\\");
                    }

                    String contact = message.optString("contact");
                    ApiResponse result = InfraBridge.deleteContact(uid, contact);
                    // The page gets a fixed success flag in place of the delete call's own body:
                    // {"success": true} when there is no error text, and false otherwise. A null
                    // result is passed on and reaches the page as status 200 with no result.
                    if (result != null) {
                        if (result.error == null)
                            result.body = "{\"success\": true}";
                        else
                            result.body = "{\"success\": false}";
                    }

                    return result;
                }
            };
        }

        @JavascriptInterface
        public void setGroupOwners(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.setGroupOwners(message);
                }
            };
        }

        @JavascriptInterface
        public void setGroupPublisher(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.setGroupPublisher(message);
                }
            };
        }

        @JavascriptInterface
        public void removeMember(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.removeMember(message);
                }
            };
        }

        @JavascriptInterface
        public void addMembers(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.addMembers(message);
                }
            };
        }

        @JavascriptInterface
        public void leaveGroup(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    return InfraBridge.leaveGroup(message);
                }
            };
        }

        @JavascriptInterface
        public void getDontShowAgainData(String message) {
        }

        @JavascriptInterface
        public void setDontShowAgainData(String message) {
        }

        @JavascriptInterface
        public void showTeam(String message) {
        }

        @JavascriptInterface
        public void getDynamicJidForEmail(String message) {
            new JsRequest(message) {
                @Override
                public Object process(JSONObject message, String opId)
                        throws Exception {
                    // Because content here is a plain string, JsRequest passes the whole message,
                    // and the email is read from its content key.
                    String email = message.optString("content");
                    ApiResponse response = InfraBridge.getAccountJidFromEmail(email);
                    // The account lookup is tried first, and the dynamic lookup is used when it
                    // fails or returns no body. Only the body string is returned, so the page gets
                    // status 200 whatever the lookup status was: a null body arrives as no result,
                    // and anything else as a quoted string or raw JSON.
                    if (response.status != 200 || response.body == null)
                        response = InfraBridge.getDynamicJidForEmail(email);
                    return response.body;
                }
            };
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs this layout, which holds the webview and anchor views.
        setContentView(R.layout.activity_contacts_component);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_list_contacts_option, menu);
        int color = Blue.getActionBarTextColor(this);
        AppHelper.tintMenuIcon(menu.findItem(R.id.menu_contacts_add_contacts), R.drawable.contacts_create, color);

        return true;
    }

    /**
     * EventBus calls this on the main thread for each SyncEvent while the activity is registered.
     * The first account's contacts are synced, and then the page is told to refetch its data.
     */
    public void onEventMainThread(SyncEvent event) {
        final Account account = BluePreferences.getPreferences(AppHolder.getContext()).getAccounts().get(0);
        if (account != null) {
            ContactsRepository.getInstance().syncContacts(account);
        }
        runJavascript("window.contacts.refetchData();");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; only the home and add-contact items are handled here.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_contacts_add_contacts:
                onAddContactClicked();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so sync events arrive only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
