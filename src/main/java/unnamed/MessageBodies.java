/*
 * Reads a message's stored parts by its uid from FileStore: the raw headers, the HTML body, or
 * plain text made from that HTML. readHeaders parses the stored header block with mime4j and fills
 * the message's subject, sender, To and Cc from it.
 */
package unnamed;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.stream.EntityState;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.stream.MimeTokenStream;
import org.jsoup.Jsoup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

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
        // Headers are read on their own; every other kind goes through the HTML lookup below.
        if (kind == HEADERS) {
            return FileStore.readFile(messageId, FileStore.HEADERS);
        }
        // The responsive body wins, and the content body is read only when no responsive one is
        // stored.
        String html = FileStore.readFile(messageId, FileStore.RESPONSIVE_BODY);
        if (html == null) {
            html = FileStore.readFile(messageId, FileStore.CONTENT_BODY);
        }
        // Any kind other than HTML gets the HTML's text. For example, a stored "<p>Hi</p>" read as
        // TEXT gives "Hi". With neither body stored the result is null for every kind.
        return kind == HTML || html == null ? html : Jsoup.parse(html).text();
    }

    /**
     * Gives the message the sender, subject, To and Cc of the headers stored for its key, if the engine saved them.
     */
    public static void readHeaders(MessageBase message) throws IOException, MimeException {
        String headers = readBody(message.getUid(), HEADERS);
        if (headers == null) {
            return;
        }
        // Permissive parsing lets malformed header lines through instead of throwing.
        MimeTokenStream stream = new MimeTokenStream(MimeConfig.PERMISSIVE);
        stream.parse(new ByteArrayInputStream(headers.getBytes(StandardCharsets.UTF_8)));
        // Stops at the first state that is neither the header start nor a field, so only the top
        // header block is read and no body is parsed.
        for (EntityState state = stream.next(); state == EntityState.T_START_HEADER || state == EntityState.T_FIELD; state = stream.next()) {
            if (state == EntityState.T_FIELD) {
                Field field = stream.getField();
                // Encoded words are decoded before parsing, so an encoded subject or name comes
                // out as readable text.
                String value = DecoderUtil.decodeEncodedWords(field.getBody(), DecodeMonitor.SILENT);
                // Addresses are parsed only for From, and a From that yields no address falls
                // through without setting the sender.
                Recipient[] from = "From".equalsIgnoreCase(field.getName()) ? AddressParser.parseList(value) : new Recipient[0];
                // Fields are applied in order, so a later Subject, From, To or Cc overwrites an
                // earlier one.
                if ("Subject".equalsIgnoreCase(field.getName())) {
                    message.setSubject(value);
                } else if (from.length > 0) {
                    message.setFrom(from[0]);
                } else if ("To".equalsIgnoreCase(field.getName()) || "Cc".equalsIgnoreCase(field.getName())) {
                    // Only To and Cc get here, so valueOf always finds TO or CC; Bcc and other
                    // fields are left alone.
                    message.setRecipients(Message.RecipientType.valueOf(field.getName().toUpperCase(Locale.ROOT)),
                            AddressParser.parseList(value));
                }
            }
        }
    }
}
