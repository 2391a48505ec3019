/*
 * Rewrites TypeInfo and TypeArgument models using bindings that map a type-variable name to a
 * TypeInfo. A type-variable TypeInfo carries its name in its first type argument, so each lookup
 * reads that name. substituteType rebuilds a type with every bound variable replaced, recursing
 * into arrays, nested arguments and wildcard bounds, and substituteExecutable applies it to a
 * method's return and parameter types. bindTypeArguments and collectTypeArgumentsInto build
 * bindings from a parameterized type by pairing its declaration's variables with its actual
 * arguments. resolveSupertype climbs interfaces and superclasses to express a supertype with the
 * declaring type's arguments filled in.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

// Resolves and substitutes generic type arguments.
public class TypeResolver {

    /**
     * Builds an argument over a type named "?" with the given bounds and no owner.
     */
    public static TypeArgument createWildcard(TypeInfo... bounds) {
        TypeInfo wildcardType = Types.named("?");
        TypeArgument wildcard = new TypeArgument(wildcardType, bounds, null);

        // The flag is what makes substituteType and collectTypeArgumentsInto take their wildcard
        // branch and walk the bounds.
        wildcard.setWildcard(true);

        return wildcard;
    }

    /**
     * Arrays recurse on the component and are re-wrapped, so with bindings {T to String} the type
     * T[] becomes String[]. An unbound variable becomes Types.OBJECT, and a resolved type's own
     * arguments are left untouched, unlike in substituteType.
     */
    public static TypeInfo resolveType(Map<String, TypeInfo> typeArgBindings, TypeInfo type) {
        if (type.isArray()) {
            return resolveType(typeArgBindings, type.getComponentType()).toArrayType();
        }

        if (type.isTypeVariable()) { // Resolve type variable
            type = typeArgBindings.get(type.getTypeArguments()[0].getName());
        }

        return type == null ? Types.OBJECT : type;
    }

    /**
     * An unbound variable falls back to the argument's own type here rather than to Types.OBJECT,
     * as resolveType would give.
     */
    public static TypeInfo resolveTypeArgument(Map<String, TypeInfo> typeArgBindings, TypeArgument typeArg) {
        TypeInfo t = null;

        if (typeArg.isTypeVariable()) {
            t = typeArgBindings.get(typeArg.getName());
        }

        return t == null ? typeArg.getType() : t;
    }

    /**
     * Only the return and parameter types are substituted; the name, flags, exception types,
     * declaring type and each parameter's name and modifiers are carried over as they are.
     * Example: with {T to String}, a signature List<T> get(T x) becomes List<String> get(String
     * x).
     */
    public static MethodSignature substituteExecutable(Map<String, TypeInfo> typeArgBindings, MethodSignature executable) {
        TypeInfo returnType = substituteType(typeArgBindings, executable.getReturnType());

        // Resolve argument types
        ParameterInfo[] paramTypes = executable.getParameters();
        ParameterInfo[] newParameters = new ParameterInfo[paramTypes.length];

        for (int i = 0; i < paramTypes.length; i++) {
            ParameterInfo parameter = paramTypes[i];

            newParameters[i] = new ParameterInfo(substituteType(typeArgBindings, parameter.getType()), parameter.getName(), parameter.getModifiers());
        }

        return new MethodSignature(executable.getName(), executable.getFlags(), returnType, newParameters, executable.getExceptionTypes(), executable.getDeclaringType());
    }

    /**
     * Unlike resolveType, it also rebuilds the arguments of the resolved type, so a bound such as
     * {E to String} turns Map<K, List<E>> into Map<Object, List<String>> when K is unbound.
     */
    public static TypeInfo substituteType(Map<String, TypeInfo> typeArgBindings, TypeInfo target) {
        if (target.isArray()) {
            return substituteType(typeArgBindings, target.getComponentType()).toArrayType();
        }

        if (target.isTypeVariable()) { // Resolve type variable
            target = typeArgBindings.get(target.getTypeArguments()[0].getName());
        }

        if (target == null) {
            target = Types.OBJECT;
        }

        // 1. Resolve type arguments to types.
        // 2. Replace type arguments with types (if exist) passed into this method.

        TypeArgument[] typeArgs = target.getTypeArguments();
        // An empty array reaches withTypeArguments as a no-op, so a type with no arguments keeps
        // whatever the copied type already had.
        TypeArgument[] newTypeArgs = new TypeArgument[0]; // Empty when there are no type arguments

        if (typeArgs != null) {
            newTypeArgs = new TypeArgument[typeArgs.length]; // Either wildcard or type

            for (int j = 0; j < typeArgs.length; j++) {
                TypeArgument typeArg = typeArgs[j];

                // A variable with no binding becomes Types.OBJECT rather than staying a variable.
                if (typeArg.isTypeVariable()) {
                    if (typeArgBindings.get(typeArg.getName()) != null) {
                        newTypeArgs[j] = new TypeArgument(typeArgBindings.get(typeArg.getName()));
                    } else {
                        newTypeArgs[j] = new TypeArgument(Types.OBJECT);
                    }
                } else if (typeArg.isWildcard()) {
                    // The wildcard's owner and bounds are substituted recursively, while its own
                    // "?" type is kept; a new argument is built so the one held by target is not
                    // altered.
                    TypeInfo owner = typeArg.getOwnerType();

                    if (owner != null) {
                        owner = substituteType(typeArgBindings, owner);
                    }

                    TypeInfo[] bounds = typeArg.getBounds();

                    if (bounds != null) {
                        TypeInfo[] newBounds = new TypeInfo[bounds.length];

                        for (int i = 0; i < bounds.length; i++) {
                            newBounds[i] = substituteType(typeArgBindings, bounds[i]);
                        }

                        bounds = newBounds;
                    }

                    typeArg = new TypeArgument(typeArg.getType(), bounds, owner);

                    typeArg.setWildcard(true);
                    newTypeArgs[j] = typeArg;
                } else {
                    // resolveTypeArgument returns the argument's own type here, since it is not a
                    // variable, and the recursive substituteType call then rewrites any variables
                    // nested inside it.
                    newTypeArgs[j] = new TypeArgument(substituteType(typeArgBindings, resolveTypeArgument(typeArgBindings, typeArg)));
                }
            }
        }

        // The new arguments go onto a copy through parameterize, not onto target itself, which may
        // be an entry taken from the bindings map.
        target = parameterize(target, newTypeArgs);

        return target;
    }

    /**
     * Take actual type arguments and actual type parameters, return mapping between param and arg
     */
    public static Map<String, TypeInfo> bindTypeArguments(TypeInfo type, Map<String, TypeInfo> typeArgBindings) {
        // Works on a copy so the caller's bindings stay unchanged.
        Map<String, TypeInfo> owners = new HashMap<String, TypeInfo>(typeArgBindings); // New copy of owner's

        TypeArgument[] typeArgs = type.getTypeArguments();

        if (typeArgs != null) {
            // Resolve type arguments to returning type binding
            TypeInfo[] typeArgBindingArray = new TypeInfo[typeArgs.length];

            for (int i = 0; i < typeArgBindingArray.length; i++) {
                // Actual arguments are resolved against the outer bindings before those are
                // cleared; with outer {E to Integer}, the type Map<String, E> resolves to [String,
                // Integer].
                typeArgBindingArray[i] = resolveTypeArgument(owners, typeArgs[i]);
            }

            TypeArgument[] typeVariables = type.getGenericDeclaration().getTypeArguments();

            // A declaration with no variables leaves the outer bindings as the result.
            if (typeVariables == null) {
                // Bind nothing because type's type args are ignored.
                return owners;
            }

            // Replace the owner's bindings with this type's own
            owners.clear();

            // Pairs the declaration's variables with the resolved arguments by index, so in the
            // example above, Map declared as Map<K,V> yields {K to String, V to Integer}.
            for (int i = 0; i < typeArgs.length; i++) {
                owners.put(typeVariables[i].getName(), typeArgBindingArray[i]);
            }
        }
        return owners;
    }

    /**
     * Gathers into a fresh map; collectTypeArgumentsInto can be used to add to an existing one.
     */
    public static Map<String, TypeArgument> collectTypeArguments(TypeInfo type) {
        HashMap<String, TypeArgument> recorded = new HashMap<String, TypeArgument>();

        collectTypeArgumentsInto(type, recorded);

        return recorded;
    }

    /**
     * Records, for each type variable of the type's declaration, the actual argument in the same
     * position, then descends into those arguments. Example: Map<String, List<Integer>> with
     * declarations Map<K,V> and List<E> records K to String, V to List<Integer> and E to Integer.
     */
    public static void collectTypeArgumentsInto(TypeInfo type, Map<String, TypeArgument> recorded) {
        if (type == null) {
            return;
        }

        if (type.isArray()) {
            collectTypeArgumentsInto(type.getComponentType(), recorded);
            return;
        }

        // Non-generic and non-class types contribute no bindings.
        if (!type.isGeneric() || !type.isClass()) {
            return;
        }

        TypeArgument[] typeArgs = type.getTypeArguments();

        if (typeArgs == null || typeArgs.length == 0) {
            return;
        }

        TypeArgument[] typeVariables = type.getGenericDeclaration().getTypeArguments();

        // With this fallback, only arguments that are themselves variables get recorded, each
        // mapped to itself.
        if (typeVariables == null) {
            // Fall back to the type arguments themselves.
            typeVariables = typeArgs;
        }

        for (int i = 0; i < typeVariables.length; i++) {
            TypeArgument typeVariable = typeVariables[i];

            if (!typeVariable.isTypeVariable()) {
                continue;
            }

            String name = typeVariable.getName();

            // The first binding for a name wins, so an outer type's binding takes precedence over
            // a nested type's variable with the same name.
            if (recorded.containsKey(name)) {
                continue;
            }

            TypeArgument typeArgument = typeArgs[i];

            recorded.put(name, typeArgument);

            // Wildcards have no type of their own to descend into, so their owner and bounds are
            // walked instead.
            if (typeArgument.isWildcard()) {
                TypeInfo owner = typeArgument.getOwnerType();

                if (owner != null) {
                    collectTypeArgumentsInto(owner, recorded);
                }

                TypeInfo[] bounds = typeArgument.getBounds();

                if (bounds != null) {
                    for (TypeInfo bound : bounds) {
                        collectTypeArgumentsInto(bound, recorded);
                    }
                }
            } else if (!typeArgument.isTypeVariable()) {
                collectTypeArgumentsInto(typeArgument.getType(), recorded);
            }
        }
    }

    /**
     * parameterize with no arguments passes an empty array to withTypeArguments, so the result is
     * a copy of the Types.forClass result with its arguments unchanged.
     */
    public static TypeInfo typeOf(Class type) {
        return parameterize(Types.forClass(type));
    }

    /**
     * Null or empty arguments leave the copy's existing arguments in place.
     */
    public static TypeInfo withTypeArguments(TypeInfo type, TypeArgument... typeArgs) {
        TypeInfo copy = copyType(type);

        if (typeArgs != null && typeArgs.length > 0) {
            copy.setTypeArguments(typeArgs);
        }

        return copy;
    }

    /**
     * For arrays, the arguments are applied to the innermost component and the array is
     * re-wrapped.
     */
    public static TypeInfo parameterize(TypeInfo type, TypeArgument... typeArgs) {
        if (type.isArray()) {
            return parameterize(type.getComponentType(), typeArgs).toArrayType();
        }

        TypeArgument[] newTypeArgs = new TypeArgument[0]; // Empty when there are no type arguments

        if (typeArgs != null) {
            newTypeArgs = new TypeArgument[typeArgs.length];

            // The type is given its own array rather than the caller's varargs array.
            System.arraycopy(typeArgs, 0, newTypeArgs, 0, newTypeArgs.length);
        }

        return withTypeArguments(type, newTypeArgs);
    }

    public static TypeInfo copyType(TypeInfo type) {
        return type.copy();
    }

    /**
     * Finds how supertype is parameterized when seen from declaringType and returns a copy of
     * supertype carrying those arguments. Example: a class implementing List<String> asked for
     * List yields List with String as its argument.
     */
    public static TypeInfo resolveSupertype(TypeInfo declaringType, TypeInfo supertype) {
        // Arrays are resolved on their components when both sides are arrays.
        if (declaringType.isArray() && supertype.isArray()) {
            return resolveSupertype(declaringType.getComponentType(), supertype.getComponentType()).toArrayType();
        }

        TypeInfo declaredType = null;

        // The type itself needs no search up the hierarchy.
        if (declaringType.equals(supertype)) {
            declaredType = declaringType;
        }

        // Special case for an Object supertype whose first argument is a type variable.
        if (Types.OBJECT.equals(supertype) && supertype.isGeneric() && supertype.getTypeArguments() != null &&
                supertype.getTypeArguments()[0].isTypeVariable()) {
            return Types.wrap(declaringType);
        }

        if (declaredType == null) {
            // An exact interface match stops the search; an interface that only extends supertype
            // is resolved in two steps, first declaringType to that interface and then that
            // interface to supertype.
            for (TypeInfo superInterface : declaringType.getInterfaces()) {
                if (superInterface.equals(supertype)) {
                    declaredType = superInterface;

                    break;
                } else if (superInterface.isSubtypeOf(supertype)) {
                    return resolveSupertype(resolveSupertype(declaringType, superInterface), supertype);
                }
            }
        }

        // Without a match among the interfaces, the search continues up the superclass chain; when
        // there is no superclass, the type itself is used as the parameterized form.
        if (declaredType == null) {
            TypeInfo superclass = declaringType.getSuperclass();

            if (superclass != null) {
                return resolveSupertype(superclass, supertype);
            }
        }

        // Resolve the declared type's type variables through the declaring type's bindings

        TypeInfo paramed = (declaredType == null) ? declaringType : declaredType;
        // Bindings come from declaringType's actual arguments, keyed by its declaration's variable
        // names.
        Map<String, TypeArgument> binding = new HashMap<String, TypeArgument>();

        collectTypeArgumentsInto(declaringType, binding);

        TypeInfo copy = supertype.copy();
        TypeArgument[] typeArgs = paramed.getTypeArguments();

        // A found type with no arguments returns supertype itself, not a copy.
        if (typeArgs == null) {
            return supertype;
        }

        TypeArgument[] newTypeArgs = new TypeArgument[typeArgs.length];

        // Each variable argument is swapped for its binding; unbound variables and non-variable
        // arguments are kept as found.
        for (int i = 0; i < typeArgs.length; i++) {
            TypeArgument curr = typeArgs[i];

            newTypeArgs[i] = curr;

            if (curr.isTypeVariable()) { // Is type variable
                String vname = curr.getName();

                if (binding.containsKey(vname)) {
                    newTypeArgs[i] = binding.get(vname);
                }
            }
        }

        copy.setTypeArguments(newTypeArgs);

        return copy;
    }
}
