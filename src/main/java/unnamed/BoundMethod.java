/*
 * Wraps a reflective call on a stored receiver so callers see one unchecked InvocationError
 * instead of checked reflection exceptions. The receiver field is public and non-final, so a
 * subclass can point the same method at other objects.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method bound to the receiver it is called on. A failed call throws an InvocationError that
 * holds what the method threw.
 */
public class BoundMethod {
    public Object receiver;
    public final Method method;

    public BoundMethod(Object receiver, Method method) {
        this.receiver = receiver;
        this.method = method;
    }

    public Object getReceiver() {
        return receiver;
    }

    public Object invoke(Object[] arguments) {
        try {
            return method.invoke(receiver, arguments);
        } catch (InvocationTargetException e) {
            // The cause, not the wrapper, goes into the error, so whoever catches it sees the
            // method's own exception.
            throw new InvocationError(e.getCause());
        } catch (IllegalAccessException e) {
            throw new InvocationError(e);
        }
    }
}
