package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calendar state of each account, as the engine reports it ({accountId, status}).
 */
public class CalendarManager {
    private static final CalendarManager instance = new CalendarManager();

    public final Map<String, String> accountStatus = new ConcurrentHashMap<>();

    public static CalendarManager getInstance() {
        return instance;
    }

    public void updateAccountStatus(String payload) {
        try {
            JSONObject status = new JSONObject(payload);
            accountStatus.put(status.getString("accountId"), status.optString("status"));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
