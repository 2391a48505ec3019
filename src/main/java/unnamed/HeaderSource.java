/*
 * Counts for a list with pinned header rows; each implementation defines what the three numbers
 * measure.
 */
package unnamed;

/**
 * Rows, and the header rows pinned above them.
 */
public interface HeaderSource {
    int getCount();

    int getSize();

    int getHeaderSize();
}
