package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The engine's answer to a call: an HTTP-like status, the body and, when it failed, the error.
 */
public class ApiResponse {
    public int status;
    public String body;
    public String error;

    /**
     * The script that hands this answer to a component page, as the page's request opId:
     * window.receivedNativeResponse('{"op_id", "status", "result" (the body's JSON), "error"}').
     */
    public String toPageScript(String opId) {
        JSONObject response = new JSONObject();
        try {
            response.put("op_id", opId).put("status", status).put("error", error);
            response.put("result", body == null ? null : new JSONTokener(body).nextValue());
        } catch (JSONException e) {
            Logger.error(e);
        }
        return "window.receivedNativeResponse(" + JSONObject.quote(response.toString()) + ");";
    }
}
