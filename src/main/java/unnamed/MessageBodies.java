package unnamed;

import org.jsoup.Jsoup;

import java.io.IOException;

/**
 * The stored parts of a message, from the {@link FileStore}: its headers, its HTML body (the
 * responsive one when there is one) and its text.
 */
public class MessageBodies {
    public static final int HEADERS = 0;
    public static final int HTML = 1;
    public static final int TEXT = 2;

    /**
     * Null when the part is not stored.
     */
    public static String readBody(String messageId, int kind) throws IOException {
        if (kind == HEADERS) {
            return FileStore.readFile(messageId, FileStore.HEADERS);
        }
        String html = FileStore.readFile(messageId, FileStore.RESPONSIVE_BODY);
        if (html == null) {
            html = FileStore.readFile(messageId, FileStore.CONTENT_BODY);
        }
        return kind == HTML || html == null ? html : Jsoup.parse(html).text();
    }
}
