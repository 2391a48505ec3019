/*
 * Handles one engine request: copies the file at "from" to "to" and returns the target path as the
 * answer.
 */
package unnamed;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;

/**
 * The engine's request to copy a file, {from, to} paths; answers with the new path.
 */
public class CopyEmailFileRequest extends InfraRequest {
    public final DMInterface dmInterface;

    public CopyEmailFileRequest(DMInterface dmInterface, String payload) {
        super(payload);
        this.dmInterface = dmInterface;
    }

    @Override
    public Object handle(JSONObject data, String txId) throws Exception {
        // A missing "to" or "from" key throws a JSONException out of handle.
        File target = new File(data.getString("to"));
        // Commons IO copyFile creates the target's parent directory if needed and overwrites an
        // existing target.
        FileUtils.copyFile(new File(data.getString("from")), target);
        return target.getPath();
    }
}
