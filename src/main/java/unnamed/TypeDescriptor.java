package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the runtime knows of one class. Its version is raised each time the class's members are
 * redefined, so cached direct calls can tell that they are stale.
 */
public class TypeDescriptor {
    public static final Map<Class, TypeDescriptor> descriptors = new ConcurrentHashMap<>();

    public final Class type;
    public volatile int version;

    public TypeDescriptor(Class type) {
        this.type = type;
    }

    /** The one descriptor of the value's class. */
    public static TypeDescriptor of(Object value) {
        return descriptors.computeIfAbsent(value.getClass(), TypeDescriptor::new);
    }

    public int getVersion() {
        return version;
    }
}
