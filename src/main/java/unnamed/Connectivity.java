/*
 * Reads the active network at each call and turns it into a label that describes it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class Connectivity {

    /**
     * Null when offline.
     */
    public static NetworkInfo getState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as offline.
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * "none", "wifi" or "cellular".
     */
    public static String describe(NetworkInfo state) {
        if (state == null) {
            return "none";
        }
        // Every connected type but Wi-Fi, such as ethernet, is reported as "cellular".
        return state.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }
}
