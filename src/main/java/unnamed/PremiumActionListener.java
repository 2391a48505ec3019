/*
 * Forwards the page's three calls to the wrapped PremiumListener unchanged.
 */
package unnamed;

import android.webkit.JavascriptInterface;

/**
 * The premium page's script bridge: hands each call of the page on to the popup.
 */
public class PremiumActionListener implements PremiumListener {

    private final PremiumListener listener;

    public PremiumActionListener(PremiumListener listener) {
        this.listener = listener;
    }

    /**
     * Only methods with this annotation can be called from the page. The calls arrive on the
     * WebView's own thread, not the main thread.
     */
    @JavascriptInterface
    @Override
    public void onCancelTriggered(String callbackId) {
        listener.onCancelTriggered(callbackId);
    }

    @JavascriptInterface
    @Override
    public void onContinue(String callbackId) {
        listener.onContinue(callbackId);
    }

    @JavascriptInterface
    @Override
    public void onLinkClicked(String url) {
        listener.onLinkClicked(url);
    }
}
