/*
 * Fills a shown invitation's calendar card with the engine's parse result.
 */
package unnamed;

import android.net.Uri;

import com.belroria.blue.Blue;
import com.belroria.blue.view.MessageWebView;

/**
 * Fills a shown invitation's calendar card.
 */
public class IcsParsing {

    /**
     * Has the engine parse the invitation (off the main thread), then the page's parse() show it.
     */
    public static class Parser {
        public final String ics;

        public Parser(String ics) {
            this.ics = ics;
        }

        /**
         * The engine call runs on the thread pool, and the result is handed back to the view's
         * thread.
         */
        public void parse(final MessageWebView view) {
            Blue.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final ApiResponse response = InfraBridge.parseIcs(ics);
                    // A non-200 status or a null body leaves the page untouched, so the card stays
                    // hidden.
                    if (response.status == 200 && response.body != null) {
                        // evaluateJavascript must run on the WebView's thread, which post ensures.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Uri.encode percent-encodes the body, so quotes in it cannot end
                                // the script's string literal; parse receives the encoded text.
                                view.evaluateJavascript("parse('" + Uri.encode(response.body) + "')", null);
                            }
                        });
                    }
                }
            });
        }
    }
}
