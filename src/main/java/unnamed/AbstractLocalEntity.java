/*
 * Base for stored message parts. Subclasses answer the MIME type, headers, disposition and content
 * type, any of which may fail with TaskException. The owner is fixed at construction, while the
 * body can be replaced.
 */
package unnamed;

/**
 * A part of a message kept in the local store: its MIME type, headers and disposition, and its body.
 */
public abstract class AbstractLocalEntity {
    public final EntityOwner owner;
    public Body body;

    public AbstractLocalEntity(EntityOwner owner) {
        this.owner = owner;
    }

    public abstract String getMimeType() throws TaskException;

    public abstract String[] getHeader(String name) throws TaskException;

    public abstract String getDisposition() throws TaskException;

    public abstract String getContentType() throws TaskException;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }
}
