package unnamed;

/**
 * An element of a node tree; a NodeGroup holds fields and child nodes.
 */
public interface Node {
}
