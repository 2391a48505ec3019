package unnamed;

/**
 * A type as TypeResolver works on it: a class with its type arguments, an array of a component
 * type, or a type variable (whose one argument names it). Two types are equal when their names are,
 * whatever their arguments.
 */
public class TypeInfo implements Cloneable {
    public final String name;
    /** The class; null for a type variable or a type known by name only. */
    public final Class rawType;
    public TypeInfo componentType;
    public boolean typeVariable;
    public TypeArgument[] typeArguments;

    public TypeInfo(String name, Class rawType) {
        this.name = name;
        this.rawType = rawType;
    }

    public boolean isArray() {
        return componentType != null;
    }

    public TypeInfo getComponentType() {
        return componentType;
    }

    public TypeInfo toArrayType() {
        TypeInfo array = new TypeInfo(name + "[]", null);
        array.componentType = this;
        return array;
    }

    public boolean isTypeVariable() {
        return typeVariable;
    }

    public boolean isGeneric() {
        return typeArguments != null && typeArguments.length > 0;
    }

    public boolean isClass() {
        return rawType != null;
    }

    public TypeArgument[] getTypeArguments() {
        return typeArguments;
    }

    public void setTypeArguments(TypeArgument[] typeArguments) {
        this.typeArguments = typeArguments;
    }

    /** The class with its own type variables as arguments; a type known by name only has none. */
    public TypeInfo getGenericDeclaration() {
        return rawType == null ? new TypeInfo(name, null) : Types.forClass(rawType);
    }

    public TypeInfo getSuperclass() {
        return rawType == null || rawType.getGenericSuperclass() == null ? null : Types.of(rawType.getGenericSuperclass());
    }

    public TypeInfo[] getInterfaces() {
        java.lang.reflect.Type[] interfaces = rawType == null ? new java.lang.reflect.Type[0] : rawType.getGenericInterfaces();
        TypeInfo[] types = new TypeInfo[interfaces.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = Types.of(interfaces[i]);
        }
        return types;
    }

    public boolean isSubtypeOf(TypeInfo other) {
        return rawType != null && other.rawType != null && other.rawType.isAssignableFrom(rawType);
    }

    public TypeInfo copy() {
        try {
            return (TypeInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeInfo && name.equals(((TypeInfo) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
