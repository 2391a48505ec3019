/*
 * Holds the callback types through which engine answers come back to callers.
 */
package unnamed;

public class Callbacks {

    /**
     * Gets the engine's answer to a script registered with {@link ScriptChannel#register}.
     */
    public interface ResponseCallback {
        void onResponse(int status, String res, String error);
    }
}
