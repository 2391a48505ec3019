package unnamed;

/**
 * A part of a message's content.
 */
public abstract class ContentPart {
}
