/*
 * Wraps any Throwable as the cause of an unchecked exception.
 */
package unnamed;

/**
 * Carries what a reflective call threw; Errors.unwrap gives it back.
 */
public class InvocationError extends RuntimeException {
    public InvocationError(Throwable cause) {
        super(cause);
    }
}
