/*
 * Hosts a WebView that loads a bundled asset page and exposes a Java object to its scripts. Calls
 * must come in this order: initWebView stores the settings, onCreateView binds the views, and
 * loadContent enables JavaScript, registers the bridge and loads the page. RequestHandler
 * subclasses answer page requests by posting a response script back onto the same WebView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belroria.blue.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that shows one of the app's web components, the asset page
 * {@code <component>/index.html}, with a script bridge named "AndroidInterface". Each time the page
 * has loaded, it runs the init script and hides the progress bar.
 */
public class WebViewFragment extends Fragment {

    /**
     * Both views are null until onCreateView runs; loadContent and RequestHandler read webView
     * directly.
     */
    public WebView webView;
    public ProgressBar loadingProgress;
    private String component;
    private String initScript;
    private Object jsBridge;
    private int layoutRes;

    /**
     * Sets the page up; call it before the view is made. The layout holds a WebView "webview" and
     * a ProgressBar "loading_progress".
     */
    public void initWebView(String component, String initScript, String backCallbackName, Object jsBridge, int layoutRes) {
        // These values are only stored here; onCreateView and loadContent read them later.
        this.component = component;
        this.initScript = initScript;
        this.jsBridge = jsBridge;
        this.layoutRes = layoutRes;
    }

    public StringBuilder createScriptBuilder() {
        return new StringBuilder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(layoutRes, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
        return view;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadContent() {
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before loadUrl, so the name already exists when the page's
        // scripts first run.
        webView.addJavascriptInterface(jsBridge, "AndroidInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished load, so initScript runs again after any reload
                // or navigation, not only the first load.
                loadingProgress.setVisibility(View.GONE);
                view.evaluateJavascript(initScript, null);
            }
        });
        webView.loadUrl("file:///android_asset/" + component + "/index.html");
    }

    /**
     * Answers one request of the page, made with the request's id: what handle returns goes to the
     * page's window.receivedNativeResponse as {op_id, result, status 200}, or what it throws as
     * {op_id, error, status 400}. The request may come on any thread.
     */
    public abstract class RequestHandler {

        public RequestHandler(String id) {
            JSONObject response = new JSONObject();
            try {
                response.put("op_id", id);
                try {
                    // handle receives an empty JSONObject and the id. Whatever it returns becomes
                    // result, and status 200 is added only after result was stored.
                    response.put("result", handle(new JSONObject(), id)).put("status", 200);
                } catch (Exception e) {
                    // Any exception from handle ends up here as its toString, for example
                    // "java.io.IOException: timeout" with status 400.
                    response.put("error", e.toString()).put("status", 400);
                }
            } catch (JSONException ignore) {
                // only for a non-finite number
            }
            // The response is serialized and then quoted as a JavaScript string literal, so the
            // page receives JSON text, not an object, and has to parse it itself.
            final String script = "window.receivedNativeResponse(" + JSONObject.quote(response.toString()) + ");";
            // evaluateJavascript must run on the WebView's thread, and the request may arrive on
            // another thread, so the call is posted to the view.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }

        public abstract Object handle(JSONObject data, String id) throws Exception;
    }
}
