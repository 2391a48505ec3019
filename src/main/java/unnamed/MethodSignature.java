/*
 * Holds the parts of one method's signature. Every field is public and final, and each getter
 * returns the same reference the constructor stored. The arrays are shared rather than copied, so
 * anyone holding them can change their contents.
 */
package unnamed;

/**
 * A method or constructor as TypeResolver substitutes it: name, flags, return and parameter types,
 * thrown types and the type that declares it.
 */
public class MethodSignature {
    public final String name;
    public final int flags;
    public final TypeInfo returnType;
    public final ParameterInfo[] parameters;
    public final TypeInfo[] exceptionTypes;
    public final TypeInfo declaringType;

    /**
     * Nothing is checked here, so null names, types or arrays are stored exactly as passed in.
     */
    public MethodSignature(String name, int flags, TypeInfo returnType, ParameterInfo[] parameters,
                           TypeInfo[] exceptionTypes, TypeInfo declaringType) {
        this.name = name;
        this.flags = flags;
        this.returnType = returnType;
        this.parameters = parameters;
        this.exceptionTypes = exceptionTypes;
        this.declaringType = declaringType;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public ParameterInfo[] getParameters() {
        return parameters;
    }

    public TypeInfo[] getExceptionTypes() {
        return exceptionTypes;
    }

    public TypeInfo getDeclaringType() {
        return declaringType;
    }
}
