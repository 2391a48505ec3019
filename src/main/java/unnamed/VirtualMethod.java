/*
 * Only the parameter types are stored here, in a public final array set once by the constructor.
 * Subclasses supply the name, declaring class, return-type matcher and kind, and carry out the
 * call.
 */
package unnamed;

/**
 * A method as the runtime calls it: named, typed, and invoked on a receiver with an argument array.
 */
public abstract class VirtualMethod {
    /**
     * The constructor stores the array it is given without copying it, so the caller and this
     * object share it.
     */
    public final Class[] parameterTypes;

    public VirtualMethod(Class[] parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    public abstract String getName();

    public abstract Class getDeclaringClass();

    public abstract Object invoke(Object receiver, Object[] arguments);

    public abstract TypeMatcher getReturnType();

    public abstract int getKind();
}
