/*
 * Receives the result of a gem check and, for a response, runs GemCheckRunnable with the error
 * string on the fragment activity's UI thread; failure reports are ignored.
 */
package unnamed;

public class GemCheckCallback implements GemManager.Callback {
    public final MessageListFragment fragment;
    public final GemManager gemManager;
    public final String conversationId;

    public GemCheckCallback(MessageListFragment fragment, GemManager gemManager, String conversationId) {
        this.fragment = fragment;
        this.gemManager = gemManager;
        this.conversationId = conversationId;
    }

    @Override
    public void onGemCheckResponse(boolean success, String error) {
        String.format("onCheckStartGemServerResponse: success %b err %s", success, error);
        // The success flag is not passed on; only the error string decides what the runnable does.
        this.fragment.getActivity().runOnUiThread(new GemCheckRunnable(this, error));
    }

    @Override
    public void onGemCheckFailure(boolean success, String error) {}
}
