package unnamed;

/**
 * Tells whether a class, or a value, fits a parameter or return type.
 */
public abstract class TypeMatcher {
    public final Class type;
    public final TypeDescriptor generic;

    public TypeMatcher(Class type, TypeDescriptor generic) {
        this.type = type;
        this.generic = generic;
    }

    public abstract boolean matchesClass(Class cls);

    public abstract boolean matchesValue(Object value);
}
