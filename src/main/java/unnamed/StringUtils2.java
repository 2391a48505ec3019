/*
 * Reports whether a string is null or of length zero.
 */
package unnamed;

public class StringUtils2 {
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
