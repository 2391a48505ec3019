/*
 * getCount and getSize ask source on every call, so they always reflect its current values; index
 * and limit are public and are neither set nor checked here.
 */
package unnamed;

/**
 * Hands count and size on from the source it wraps; index and limit mark the part in use.
 */
public class WrappingAdapter {
    public final HeaderSource source;
    public int index;
    public int limit;

    public WrappingAdapter(HeaderSource source) {
        this.source = source;
    }

    public int getCount() {
        return source.getCount();
    }

    public int getSize() {
        return source.getSize();
    }
}
