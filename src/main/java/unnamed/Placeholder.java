/*
 * Declares an empty public class with no members.
 */
package unnamed;

public class Placeholder {

}
