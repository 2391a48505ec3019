package unnamed;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's stored accounts as a whole.
 */
public class AccountManager {

    /**
     * The first stored account, else null.
     */
    public static Account getDefaultAccount() {
        return BluePreferences.getPreferences(Blue.app).getDefaultAccount();
    }

    private static final Executor connectionExecutor = Executors.newSingleThreadExecutor();
    private static final Executor clusteringExecutor = Executors.newSingleThreadExecutor();

    public static Executor getConnectionExecutor() {
        return connectionExecutor;
    }

    public static Executor getClusteringExecutor() {
        return clusteringExecutor;
    }

    /**
     * Tells the user, once, of each account that is still without a connection.
     */
    public static void checkConnections(List<Account> accounts) {
        for (Account account : accounts) {
            account.updateConnectionState();
            if (account.isInternetConnectionNeverWarned()) {
                Notifier.getInstance().notifyNoConnection(AppHolder.getContext(), account);
                account.setInternetConnectionWarned();
            }
        }
    }

    /**
     * Keeps each sender's cluster under its address as it is now, and has the engine sync each
     * account's folders again.
     */
    public static void recluster(Map<String, Cluster> clusters, Map<String, Cluster> previous, List<Account> accounts,
                                 ActionListener listener, boolean scheduled, String reason) {
        AppLogger.getInstance().log("APP_LOGGER", "CLUSTERS", reason);
        for (Cluster cluster : clusters.values()) {
            ClusterManager.getInstance().update(cluster);
        }
        for (Account account : accounts) {
            MessagingController.getInstance(AppHolder.getContext()).refreshAccount(account, true, listener);
        }
    }
}
