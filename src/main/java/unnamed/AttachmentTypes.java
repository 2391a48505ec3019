package unnamed;

/**
 * The code of an attachment's kind that a list row carries: 0 no attachment, 1 several, else one of
 * the codes below by its MIME type.
 */
public class AttachmentTypes {
    private static final String[] TYPES = {"image/", "audio/", "video/", "text/", "application/pdf"};

    public static long codeOf(String mimeType) {
        for (int i = 0; mimeType != null && i < TYPES.length; i++) {
            if (mimeType.startsWith(TYPES[i])) {
                return i + 2;
            }
        }
        return TYPES.length + 2;
    }
}
