/*
 * Runs a proxied call on a receiver by matching the handler's bound method, by signature, on the
 * receiver's own class.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ProxyDispatch {
    /**
     * Looks the handler's method up again on the receiver's own class, by name and parameter types,
     * and calls it there.
     */
    public static Object dispatch(ProxyHandler handler, Object receiver, Object[] arguments) {
        Method bound = handler.method.method;
        try {
            // getMethod finds only public methods, inherited ones included. With none of that name
            // and those parameter types, the call fails with an InvocationError around the
            // NoSuchMethodException.
            Method method = receiver.getClass().getMethod(bound.getName(), bound.getParameterTypes());
            return new BoundMethod(receiver, method).invoke(arguments);
        } catch (NoSuchMethodException e) {
            throw new InvocationError(e);
        }
    }
}
