/*
 * Maps string keys to positive numeric ids and back through one shared instance. decode looks up
 * an id or assigns a new one, and encode reverses it. Both lock the instance, so the map and the
 * list always agree. The nested Encoder keeps cluster avatars, opens stored attachments as bodies
 * and narrows ids to int row indices.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives each key of the engine ("account.conversation[.message]") a numeric id, as lists and
 * the platform's APIs need, and turns the id back into the key. Ids are handed out from 1 on, in the
 * order keys are first seen, and hold while the app runs.
 */
public class MessageIdCodec {
    public static final MessageIdCodec INSTANCE = new MessageIdCodec();

    private final Map<String, Long> ids = new HashMap<>();
    private final List<String> keys = new ArrayList<>();

    /**
     * The id is the key's position in keys plus one: the first new key gets 1, the third gets 3,
     * and a key already seen returns its old id.
     */
    public synchronized long decode(String key) {
        Long id = ids.get(key);
        if (id == null) {
            keys.add(key);
            id = (long) keys.size();
            ids.put(key, id);
        }
        return id;
    }

    /**
     * Null for an id no key was given.
     */
    public synchronized String encode(long id) {
        // Ids outside 1 to size, including 0 and negatives, give null rather than an index error.
        return id > 0 && id <= keys.size() ? keys.get((int) id - 1) : null;
    }

    public static class Encoder {
        private static final Map<Integer, String> avatars = new HashMap<>();

        /**
         * Keeps the avatar the list shows for a cluster.
         */
        public static synchronized void putAvatar(int clusterId, String avatar) {
            avatars.put(clusterId, avatar);
        }

        /**
         * The stored file of an attachment, by its key ("message.relId"), as a body.
         */
        public static Body createBody(String attachmentKey) {
            File[] files = new File(FileStore.getDir(FileStore.ATTACHMENTS), attachmentKey).listFiles();
            // When the attachment's directory is missing or empty, this falls back to a path named
            // by the key itself.
            File file = files == null || files.length == 0 ? new File(attachmentKey) : files[0];
            return new LocalFolderStore.AttachmentDataSource(Uri.fromFile(file), AppHolder.getContext());
        }

        /**
         * The list row id of a key.
         */
        public static int getIndex(String key) {
            return (int) INSTANCE.decode(key);
        }
    }
}
