/*
 * Matches the boxed Character class and the primitive char class, and any Character value; when
 * allowNull is set, a null class or a null value also matches.
 */
package unnamed;

/**
 * Matches {@code Character}/{@code char}, and {@code null} when allowed.
 */
public class CharacterMatcher extends TypeMatcher {
    public boolean allowNull;

    public CharacterMatcher(Class cls, TypeDescriptor generic, boolean allowNull) {
        super(cls, generic);
        this.allowNull = allowNull;
    }

    @Override
    public boolean matchesClass(Class cls) {
        return (this.allowNull && cls == null) || cls == Character.class || cls == Character.TYPE;
    }

    @Override
    public boolean matchesValue(Object value) {
        return (this.allowNull && value == null) || value instanceof Character;
    }
}
