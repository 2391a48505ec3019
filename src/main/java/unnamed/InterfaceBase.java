/*
 * Holds the fixed name under which an object is made visible to the engine's page.
 */
package unnamed;

/**
 * An object the engine's page calls; the page knows it by {@link #getName()}.
 */
public class InterfaceBase {
    public final String name;

    public InterfaceBase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
