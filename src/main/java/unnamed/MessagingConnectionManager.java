/*
 * Reports the device's connectivity to the engine on demand. A null network state counts as
 * offline, and Wi-Fi is reported only when Connectivity describes the state as exactly "wifi".
 */
package unnamed;

/**
 * The engine's mail connections: they follow the device's network.
 */
public class MessagingConnectionManager {
    public static final MessagingConnectionManager INSTANCE = new MessagingConnectionManager();

    /**
     * Tells the engine the network state now, so that it reconnects or waits.
     */
    public void refresh() {
        android.net.NetworkInfo state = Connectivity.getState(AppHolder.getContext());
        InfraBridge.setNetworkState(state != null, "wifi".equals(Connectivity.describe(state)));
    }
}
