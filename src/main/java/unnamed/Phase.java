/*
 * The phases for Phased types; canonicalization is the only one.
 */
package unnamed;

/**
 * The phase that a Phased type belongs to.
 */
public enum Phase {
    CANONICALIZATION
}
