/*
 * Scripts go out through evaluate on the main thread; answers come back when the page calls
 * respond with the id that register handed out, which removes and runs the matching callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs scripts in the engine's WebView and hands the engine's answers to the callbacks registered for
 * them. The page knows it as "ScriptChannel" and answers through {@link #respond}.
 */
public class ScriptChannel {
    public static final String NAME = "ScriptChannel";

    public final WebView webView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map, because register may run on any thread while respond runs on the WebView's
     * JavaScript bridge thread.
     */
    public final Map<Integer, Callbacks.ResponseCallback> callbacks = new ConcurrentHashMap<>();
    public final AtomicInteger lastId = new AtomicInteger();

    public ScriptChannel(WebView webView) {
        this.webView = webView;
    }

    /**
     * Runs the script on the WebView's thread, the main thread.
     */
    public void evaluate(final String script) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Returns the id that the script passes back with its answer.
     */
    public int register(Callbacks.ResponseCallback callback) {
        // Ids start at 1 and rise by one per call.
        int id = lastId.incrementAndGet();
        callbacks.put(id, callback);
        return id;
    }

    @JavascriptInterface
    public void respond(int id, int status, String body, String error) {
        // Removing makes each id answer only once: a second respond with the same id, or an
        // unknown id, finds nothing and is ignored. The callback runs on the bridge thread, not
        // the main thread.
        Callbacks.ResponseCallback callback = callbacks.remove(id);
        if (callback != null) {
            callback.onResponse(status, body, error);
        }
    }
}
