/*
 * Keeps the underlying failure as its cause, so callers can report both.
 */
package unnamed;

/**
 * Signing in to a mail server could not be done.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
