/*
 * Wraps a HeaderSource and adds its header size to the wrapped adapter's count and size. getCount
 * stores that header size in headerSize.
 */
package unnamed;

public class PinnedHeaderAdapter extends WrappingAdapter {

    public final HeaderSource delegate;
    public int headerSize;

    public PinnedHeaderAdapter(HeaderSource delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        headerSize = delegate.getHeaderSize();
        return super.getCount() + headerSize;
    }

    @Override
    public int getSize() {
        int ownSize;
        // When index equals limit, the header size is read fresh. Otherwise the value stored by
        // the last getCount call is used.
        if (index == limit) {
            ownSize = super.getSize() + delegate.getHeaderSize();
        } else {
            ownSize = super.getSize() + headerSize;
        }
        return ownSize;
    }
}
