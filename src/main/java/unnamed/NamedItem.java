/*
 * Declares a single method that returns an item's name as a string.
 */
package unnamed;

public interface NamedItem {

    String name();
}
