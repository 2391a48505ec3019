/*
 * There is one callback per kind of page message, and each gets a single string; any parsing of
 * that string is left to the implementer.
 */
package unnamed;

/**
 * Told what a web page of the app sends through its bridge.
 */
public interface WebBridgeListener {

    /**
     * An item of the page was clicked; the JSON names it under "content".
     */
    void onJsonClicked(String json);

    void onMessageReceived(String msg);

    void onErrorMessage(String errorMessage);

    void onEventMessageBridge(String event);
}
