/*
 * A subclass, so a catch of SystemMessageException also takes parse failures.
 */
package unnamed;

/**
 * A pushed system message lacks a part it needs, or has one that cannot be read.
 */
public class SystemMessageParseException extends SystemMessageException {
    public SystemMessageParseException(Throwable cause) {
        super(cause);
    }
}
