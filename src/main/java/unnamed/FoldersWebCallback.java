/*
 * Object a WebView page calls to report folder clicks, passing each click's JSON unchanged to the
 * listener.
 */
package unnamed;

import android.webkit.JavascriptInterface;

/**
 * The object the folder tree's page calls ("AndroidInterface"): a click on a folder reaches the
 * listener with the JSON {"content": folderId}.
 */
public class FoldersWebCallback {

    private final WebBridgeListener listener;

    public FoldersWebCallback(WebBridgeListener listener) {
        this.listener = listener;
    }

    /**
     * Only methods with this annotation can be called from the page's script.
     */
    @JavascriptInterface
    public void onJsonClicked(String json) {
        listener.onJsonClicked(json);
    }
}
