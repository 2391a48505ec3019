package unnamed;

/**
 * A field of a projection, handed to a Transformer with the value it projects.
 */
public interface ProjectionField {
}
