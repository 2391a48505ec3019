/*
 * Runs only after the page finishes loading. It marks the web view loaded and no longer loading,
 * then asks the activity to push contacts into it.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroria.blue.webview.react_component.ComponentCustomWebView;
import com.belroria.blue.webview.react_component.contacts.ContactsComponentActivity;

/**
 * The contacts page's client: once the page has loaded, it is marked loaded and given its contacts.
 */
public class ContactsWebViewClient extends WebViewClient {
    private final ContactsComponentActivity activity;

    public ContactsWebViewClient(ContactsComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Assumes this client is set only on a ComponentCustomWebView. Any other view throws
        // ClassCastException.
        ComponentCustomWebView webView = (ComponentCustomWebView) view;
        webView.setLoaded(true);
        webView.setLoadingInProgress(false);
        // Called after the flags are set, so the refresh runs against a page already marked
        // loaded.
        activity.refreshContacts();
    }
}
