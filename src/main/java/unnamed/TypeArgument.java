package unnamed;

/**
 * One argument of a generic type: a type, a type variable, or a wildcard with its bounds.
 */
public class TypeArgument {
    public final TypeInfo type;
    public final TypeInfo[] bounds;
    public final TypeInfo ownerType;
    public boolean wildcard;

    public TypeArgument(TypeInfo type) {
        this(type, null, null);
    }

    public TypeArgument(TypeInfo type, TypeInfo[] bounds, TypeInfo ownerType) {
        this.type = type;
        this.bounds = bounds;
        this.ownerType = ownerType;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public void setWildcard(boolean wildcard) {
        this.wildcard = wildcard;
    }

    public boolean isTypeVariable() {
        return !wildcard && type.isTypeVariable();
    }

    /** The variable's name, or the type's. */
    public String getName() {
        return type.name;
    }

    public TypeInfo getType() {
        return type;
    }

    public TypeInfo[] getBounds() {
        return bounds;
    }

    public TypeInfo getOwnerType() {
        return ownerType;
    }
}
