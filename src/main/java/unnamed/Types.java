package unnamed;

import org.apache.commons.lang.ClassUtils;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Makes TypeInfos from classes and reflected types.
 */
public final class Types {
    public static final TypeInfo OBJECT = forClass(Object.class);

    public static TypeInfo named(String name) {
        return new TypeInfo(name, null);
    }

    /** The class with its own type variables as arguments. */
    public static TypeInfo forClass(Class type) {
        if (type.isArray()) {
            return forClass(type.getComponentType()).toArrayType();
        }
        TypeInfo info = new TypeInfo(type.getName(), type);
        if (type.getTypeParameters().length > 0) {
            info.typeArguments = arguments(type.getTypeParameters());
        }
        return info;
    }

    public static TypeInfo of(Type type) {
        if (type instanceof ParameterizedType) {
            TypeInfo info = forClass((Class) ((ParameterizedType) type).getRawType());
            info.typeArguments = arguments(((ParameterizedType) type).getActualTypeArguments());
            return info;
        }
        if (type instanceof GenericArrayType) {
            return of(((GenericArrayType) type).getGenericComponentType()).toArrayType();
        }
        if (type instanceof TypeVariable) {
            TypeInfo variable = named(((TypeVariable) type).getName());
            variable.typeVariable = true;
            variable.typeArguments = new TypeArgument[] {new TypeArgument(variable)};
            return variable;
        }
        return forClass((Class) type);
    }

    /** A primitive type's box; any other type as it is. */
    public static TypeInfo wrap(TypeInfo type) {
        return type.rawType != null && type.rawType.isPrimitive() ? forClass(ClassUtils.primitiveToWrapper(type.rawType)) : type;
    }

    public static TypeArgument[] arguments(Type[] types) {
        TypeArgument[] arguments = new TypeArgument[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] instanceof WildcardType) {
                WildcardType wildcard = (WildcardType) types[i];
                Type[] bounds = wildcard.getLowerBounds().length > 0 ? wildcard.getLowerBounds() : wildcard.getUpperBounds();
                TypeInfo[] boundTypes = new TypeInfo[bounds.length];
                for (int j = 0; j < bounds.length; j++) {
                    boundTypes[j] = of(bounds[j]);
                }
                arguments[i] = TypeResolver.createWildcard(boundTypes);
            } else {
                arguments[i] = new TypeArgument(of(types[i]));
            }
        }
        return arguments;
    }
}
