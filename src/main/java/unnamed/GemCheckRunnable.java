/*
 * On the UI thread, either shows the gem summarize limit popup for the conversation or starts the
 * fragment's gem summary, depending on the error code.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class GemCheckRunnable implements Runnable {
    public final GemCheckCallback callback;
    public final String errorCode;

    public GemCheckRunnable(GemCheckCallback callback, String errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override public void run() {
        boolean showDetailAfter = true;
        // A null or empty code, or any code other than the two listed, leads to startGemSummary.
        if (!StringUtils.isEmpty(errorCode)) {
            // These error codes show the limit popup instead of continuing
            if (errorCode.equals("G429")
                    || errorCode.equals("G431")) {
                GemManager.showLimitPopup(this.callback.fragment.getActivity(), this.callback.conversationId, "gem_summarize_limit");
                showDetailAfter = false;
            }
        }
        if (showDetailAfter) {
            this.callback.fragment.startGemSummary();
        }
    }
}
