/*
 * Follows getCause through nested InvocationError layers and returns the first throwable that is
 * not one, or the innermost InvocationError that has no cause.
 */
package unnamed;

public final class Errors {
    /** The throwable inside the (possibly nested) invocation errors. */
    public static Throwable unwrap(InvocationError error) {
        Throwable thrown = error;
        while (thrown instanceof InvocationError && thrown.getCause() != null) {
            thrown = thrown.getCause();
        }
        return thrown;
    }
}
