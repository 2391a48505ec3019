/*
 * Keeps every cluster in memory as a list loaded from the "clusters" preference and writes the
 * whole list back as JSON on each update. getInstance builds a new manager whenever the app's
 * preferences object differs from the one it loaded from, dropping the old list. All access
 * methods lock on the instance.
 */
package unnamed;

import android.content.SharedPreferences;

import com.belroria.blue.BluePreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The store of the senders' notification settings: every cluster, as a JSON list under
 * "clusters" in the app's preferences.
 */
public class ClusterManager {

    private static ClusterManager instance;

    private final SharedPreferences storage;
    private final List<Cluster> clusters;

    private ClusterManager(SharedPreferences storage) {
        this.storage = storage;
        // The "[]" default makes a first run start with an empty list.
        List<Cluster> stored = new Gson().fromJson(storage.getString("clusters", "[]"),
                new TypeToken<List<Cluster>>() {}.getType());
        clusters = new ArrayList<Cluster>(stored);
    }

    public static synchronized ClusterManager getInstance() {
        SharedPreferences storage = BluePreferences.getPreferences(AppHolder.getContext()).getSharedPreferences();
        // Compared by identity: any other preferences object means a fresh load from its JSON.
        if (instance == null || instance.storage != storage) {
            instance = new ClusterManager(storage);
        }
        return instance;
    }

    /**
     * The cluster of the sender with that address, or null.
     */
    public synchronized Cluster getCluster(String address) {
        for (Cluster cluster : clusters) {
            // Addresses match ignoring case; clusters without a recipient are skipped.
            if (cluster.getRecipient() != null && cluster.getRecipient().getAddress().equalsIgnoreCase(address)) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * Stores the cluster in the place of any other of its address; one not stored before gets the
     * next row id.
     */
    public synchronized void update(Cluster cluster) {
        // Example: stored ids 3 and 7 give the new cluster 8; with no clusters stored it gets 1.
        if (cluster.getRowId() <= 0) {
            long rowId = 0;
            for (Cluster other : clusters) {
                rowId = Math.max(rowId, other.getRowId());
            }
            cluster.setRowId(rowId + 1);
        }
        // The cluster must have a recipient; any stored cluster with the same address is dropped,
        // and the updated one goes to the end of the list.
        clusters.remove(getCluster(cluster.getRecipient().getAddress()));
        clusters.add(cluster);
        // commit writes at once, still under the lock, so concurrent updates cannot interleave
        // their writes.
        storage.edit().putString("clusters", new Gson().toJson(clusters)).commit();
    }

    public synchronized List<Cluster> getClusters() {
        // A copy of the list, so callers cannot add or remove clusters; the Cluster objects
        // themselves are shared.
        return new ArrayList<Cluster>(clusters);
    }
}
