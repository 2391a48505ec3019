/*
 * Keeps one application-wide WebView that loads the engine's page, with the DMInterface and
 * ScriptChannel objects added so page scripts can call them. start creates the instance once per
 * application context. restart destroys the WebView, resets the bridge state and builds a new
 * WebView and channel.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * Hosts the mail engine: a WebView that runs the engine's page, with {@link DMInterface} and the
 * {@link ScriptChannel} added for the page to call. The application starts it.
 */
public class InfraService {
    public static final String ENGINE_PAGE = "file:///android_asset/engine/index.html";

    /**
     * Replaced only when start is called with a different application context.
     */
    private static InfraService instance;

    public final Context context;
    private WebView webView;
    private ScriptChannel channel;

    private InfraService(Context context) {
        this.context = context;
        open();
    }

    /**
     * Called on the main thread, where the WebView lives, by the application.
     */
    public static synchronized void start(Context context) {
        // Comparing application contexts makes repeated start calls from different activities
        // reuse one engine.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new InfraService(context.getApplicationContext());
        }
    }

    public static synchronized InfraService getInstance() {
        return instance;
    }

    public synchronized ScriptChannel getChannel() {
        return channel;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Loads the engine afresh; commands wait in the bridge's queue until it reports ready again.
     */
    public synchronized void restart() {
        // The old WebView is destroyed before a new one is made, so two engine pages never run at
        // once.
        webView.destroy();
        // Bridge state is reset before the new page loads, so nothing from the old page is taken
        // as a sign of readiness.
        InfraBridge.resetState();
        open();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void open() {
        // open makes a new ScriptChannel along with each WebView, so getChannel always gives the
        // one tied to the current page.
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        channel = new ScriptChannel(webView);
        DMInterface dmInterface = new DMInterface();
        webView.addJavascriptInterface(dmInterface, dmInterface.getName());
        webView.addJavascriptInterface(channel, ScriptChannel.NAME);
        // Loading comes last because objects added with addJavascriptInterface are only visible to
        // pages loaded after they are added.
        webView.loadUrl(ENGINE_PAGE);
    }
}
