/*
 * Declares an interface whose implementers return a string identifier.
 */
package unnamed;

public interface Identifiable<T> {
    String getId();
}
