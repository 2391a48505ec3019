/*
 * Formats once, at construction. toString returns the text, so joining it into a script puts it in
 * unquoted.
 */
package unnamed;

/**
 * An argument written into the script as it is, such as an object literal.
 */
public class RawJsArg {
    public final String text;

    public RawJsArg(String format, Object... args) {
        // String.format uses the device's default locale.
        text = String.format(format, args);
    }

    @Override
    public String toString() {
        return text;
    }
}
