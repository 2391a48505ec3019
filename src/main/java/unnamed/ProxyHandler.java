/*
 * The base for proxy call handlers: each keeps its factory and bound method, and subclasses decide
 * what a call does.
 */
package unnamed;

/**
 * Takes the calls made on a proxy for one bound method.
 */
public abstract class ProxyHandler {
    public final ProxyFactory factory;
    public final BoundMethod method;

    public ProxyHandler(ProxyFactory factory, BoundMethod method) {
        this.factory = factory;
        this.method = method;
    }

    /**
     * Receives the receiver and the call's arguments, and may throw anything.
     */
    public abstract Object invoke(Object receiver, Object[] arguments) throws Throwable;
}
