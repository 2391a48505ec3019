package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The mail rules; a rules screen that shows them listens for changes.
 */
public class RulesRepository {
    public static Runnable changeListener;

    /**
     * The engine changed the rules of the account with this address: the listening screen reloads
     * them, on the main thread.
     */
    public static void refreshRules(String email) {
        Runnable listener = changeListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }
}
