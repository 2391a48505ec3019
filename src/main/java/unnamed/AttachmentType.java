/*
 * Maps MIME types to icon kinds by prefix, and each kind to one bit of a long. forMime tries kinds
 * in declaration order, so the first matching prefix wins. fromFlags goes the other way, turning a
 * bitmask back into a set of kinds.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Set;

/**
 * The kinds of attachment that have an icon of their own, each with its flag in a list row's
 * attachment code ({@link AttachmentTypes#codeOf}) and the MIME types that are of that kind.
 */
public enum AttachmentType {
    IMAGE("image/"), AUDIO("audio/"), VIDEO("video/"), PDF("application/pdf"), ICS("text/calendar"),
    EXCEL("application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml"),
    PPT("application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml"),
    /**
     * "text/" catches any text type not matched earlier. For example, text/plain gives DOC, but
     * text/calendar is taken by ICS first.
     */
    DOC("text/", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml");

    /**
     * Bits start at 2, since ordinal 0 gives 2L << 0 = 2, leaving codes 0 and 1 free. IMAGE is 2,
     * AUDIO 4, and DOC, at ordinal 7, is 256.
     */
    public final long flag = 2L << ordinal();
    private final String[] mimePrefixes;

    AttachmentType(String... mimePrefixes) {
        this.mimePrefixes = mimePrefixes;
    }

    public static AttachmentType forMime(String mimeType) {
        for (AttachmentType type : values()) {
            for (String prefix : type.mimePrefixes) {
                // The type is lower-cased first, so IMAGE/PNG counts as IMAGE. A null type matches
                // nothing and gives null.
                if (mimeType != null && mimeType.toLowerCase().startsWith(prefix)) {
                    return type;
                }
            }
        }
        return null;
    }

    public static Set<AttachmentType> fromFlags(long flags) {
        Set<AttachmentType> types = EnumSet.noneOf(AttachmentType.class);
        for (AttachmentType type : values()) {
            // Bits that belong to no kind add nothing. For example, 258 = 2 | 256 gives {IMAGE,
            // DOC}.
            if ((flags & type.flag) != 0) {
                types.add(type);
            }
        }
        return types;
    }
}
