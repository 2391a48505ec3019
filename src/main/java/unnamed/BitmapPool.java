/*
 * Pools bitmaps for reuse. put offers one back; get and getDirty look one up by size and config;
 * trimMemory and clearMemory shrink the pool.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A pool of bitmaps for reuse.
 */
public interface BitmapPool {
    /** False when the pool did not keep the bitmap. */
    boolean put(Bitmap bitmap);

    /** A cleared bitmap of that size and config, or null. */
    Bitmap get(int width, int height, Bitmap.Config config);

    /** Like get, without clearing the pixels. */
    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void trimMemory(int level);

    /**
     * Empties the pool as a whole, unlike trimMemory, which gets a level.
     */
    void clearMemory();
}
