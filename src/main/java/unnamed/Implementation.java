package unnamed;

/**
 * An implementation of some service; NullImplementation is the one that adds nothing.
 */
public interface Implementation {
}
