package unnamed;

/**
 * {@link ProxyHandler} that calls the bound method directly while the receiver is the bound one
 * and its type descriptor is unchanged, and dispatches otherwise.
 */
public class MethodProxyHandler extends ProxyHandler {
    public final TypeDescriptor targetType;
    public final int targetHash;

    /**
     * Stores the receiver's type descriptor and its current version.
     */
    public MethodProxyHandler(ProxyFactory factory, BoundMethod target) {
        super(factory, target);

        this.targetType = TypeDescriptor.of(target.getReceiver());
        this.targetHash = targetType.getVersion();
    }

    @Override
    public Object invoke(Object receiver, Object[] arguments) throws Throwable {
        try {
            // Takes the direct path only for the identical receiver whose descriptor version still
            // equals the one captured at construction; once the version changes, every call goes
            // through dispatch.
            if (receiver == method.getReceiver() && targetHash == this.targetType.getVersion()) {
                return method.invoke(arguments);
            } else {
                return ProxyDispatch.dispatch(this, receiver, arguments);
            }
        } catch (InvocationError thrown) {
            // Unwrapped so callers see the underlying throwable instead of the invocation wrapper.
            throw Errors.unwrap(thrown);
        }
    }
}
