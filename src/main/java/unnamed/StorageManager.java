/*
 * Tracks mounted volumes in a concurrent map from path to its read-only flag: a mount callback
 * adds or overwrites the entry, eject and unmount both remove it, and isWritable answers from the
 * map alone.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The removable storage the system reports: each mounted volume's path and whether the app may
 * write there.
 */
public class StorageManager {
    private static StorageManager instance;

    private final Map<String, Boolean> mounted = new ConcurrentHashMap<>();

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    public void onMediaMounted(String path, boolean readOnly) {
        mounted.put(path, readOnly);
    }

    public void onMediaEject(String path) {
        mounted.remove(path);
    }

    public void onMediaUnmounted(String path) {
        mounted.remove(path);
    }

    /**
     * True while the volume at the path is mounted for writing.
     */
    public boolean isWritable(String path) {
        // A read-only mount stores TRUE, and a path never mounted or already removed gives null;
        // only a stored FALSE counts as writable.
        return Boolean.FALSE.equals(mounted.get(path));
    }
}
