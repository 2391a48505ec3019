/*
 * Checked exception that keeps the underlying failure as its cause.
 */
package unnamed;

/**
 * A system message could not be shown.
 */
public class SystemMessageException extends Exception {
    public SystemMessageException(Throwable cause) {
        super(cause);
    }
}
