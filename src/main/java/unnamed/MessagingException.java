/*
 * A checked exception that carries only a message and no cause.
 */
package unnamed;

public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }
}
