/*
 * Holds the single load mode an attachment can have.
 */
package unnamed;

/**
 * How an attachment's content is loaded.
 */
public class AttachmentLoad {

    public enum LoadMode {
        /** The content is read from the attachment's uri when it is sent or shown. */
        URI_ONLY
    }
}
