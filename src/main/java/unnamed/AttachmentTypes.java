/*
 * Turns a MIME type into the long code a list row carries.
 */
package unnamed;

/**
 * The code of an attachment's kind that a list row carries: 0 no attachment, 1 several, else the flag
 * of its {@link AttachmentType}, or {@link #OTHER} for a kind without an icon of its own.
 */
public class AttachmentTypes {
    /**
     * Bit 62 lies far above the kinds' bits 1 to 8, so it never clashes with a kind, and fromFlags
     * ignores it.
     */
    public static final long OTHER = 1L << 62;

    public static long codeOf(String mimeType) {
        AttachmentType type = AttachmentType.forMime(mimeType);
        // An unknown or null type, for example application/zip, gets OTHER.
        return type != null ? type.flag : OTHER;
    }
}
