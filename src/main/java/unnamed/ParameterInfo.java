/*
 * An immutable description of one parameter: its type, its name and an int of modifiers, stored as
 * given and read through getters.
 */
package unnamed;

public class ParameterInfo {
    public final TypeInfo type;
    public final String name;
    public final int modifiers;

    public ParameterInfo(TypeInfo type, String name, int modifiers) {
        this.type = type;
        this.name = name;
        this.modifiers = modifiers;
    }

    public TypeInfo getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getModifiers() {
        return modifiers;
    }
}
