/*
 * Pairs one body with its MIME type in a part that cannot change; sendNewMessage sends only the
 * last part's body.
 */
package unnamed;

/**
 * A part of a multipart body: a body and its MIME type.
 */
public class MessagePart {
    public final Body body;
    public final String mimeType;

    public MessagePart(Body body, String mimeType) {
        this.body = body;
        this.mimeType = mimeType;
    }
}
