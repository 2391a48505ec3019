/*
 * Each handler is tied to one callbackId and sends its answer through
 * InfraBridge.sendSqlPluginResult.
 */
package unnamed;

/**
 * Answers one of the engine's SQL calls, in the form of a plugin result: status 1 for success, 9 for
 * an error, with the result as JSON.
 */
public class SqlCallbackHandler {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public final String callbackId;

    public SqlCallbackHandler(String callbackId) {
        this.callbackId = callbackId;
    }

    public void success(Object json) {
        // The value is sent in its string form, so callers pass ready JSON, e.g. "\"OK\"" or a
        // JSONArray.
        InfraBridge.sendSqlPluginResult(callbackId, OK, String.valueOf(json), false);
    }

    public void error(String message) {
        // quote turns the message into a JSON string literal with quotes and escapes.
        InfraBridge.sendSqlPluginResult(callbackId, ERROR, org.json.JSONObject.quote(message), false);
    }
}
