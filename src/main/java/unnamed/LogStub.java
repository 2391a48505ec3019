/*
 * log takes a string and does nothing with it.
 */
package unnamed;

public class LogStub {
    public static void log(String str) {
    }
}
