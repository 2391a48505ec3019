package unnamed;

/**
 * What a part of a message belongs to.
 */
public interface EntityOwner {
}
