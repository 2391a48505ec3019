/*
 * An immutable name-and-value pair with value equality; either part may be null, since equals and
 * hashCode go through Objects.
 */
package unnamed;

import java.util.Objects;

/**
 * A named value of a node; equal when name and value are.
 */
public class NodeField {
    public final String name;
    public final Object value;

    public NodeField(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeField && Objects.equals(name, ((NodeField) o).name)
                && Objects.equals(value, ((NodeField) o).value);
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal fields hash alike and work as map
        // keys.
        return Objects.hash(name, value);
    }
}
