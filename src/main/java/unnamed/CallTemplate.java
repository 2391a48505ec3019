/*
 * Holds a method with no receiver yet. A caller clones the template, sets the receiver on the copy
 * and calls it, so two users of one template never overwrite each other's receiver.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * A call whose receiver is set before each use; copies are made with clone.
 */
public class CallTemplate extends BoundMethod implements Cloneable {
    public CallTemplate(Method method) {
        super(null, method);
    }

    public Class[] getParameterTypes() {
        return method.getParameterTypes();
    }

    public void setReceiver(Object receiver) {
        this.receiver = receiver;
    }

    public Object call(Object[] arguments) {
        return invoke(arguments);
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy: it shares the Method but has its own receiver field.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
