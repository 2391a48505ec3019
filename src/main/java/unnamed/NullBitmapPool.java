/*
 * Implements BitmapPool as a pool that never holds anything: put refuses every bitmap by returning
 * false, both getters return null, and trimming or clearing has nothing to release.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A {@link BitmapPool} implementation that does not contain any {@link Bitmap}s.
 */
public class NullBitmapPool implements BitmapPool {
    @Override
    public boolean put(Bitmap bitmap) {
        return false;
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return null;
    }

    @Override
    public void trimMemory(int level) {

    }

    @Override
    public void clearMemory() {

    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return null;
    }
}
