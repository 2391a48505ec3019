package unnamed;

/**
 * An element of a tree: a folder of the folder tree, or a value a Transformer projects.
 */
public interface TreeElement {
}
