/*
 * Declares a single-method interface mapping a string to a LookupResult.
 */
package unnamed;

public interface Lookup {
    LookupResult find(String s);
}
