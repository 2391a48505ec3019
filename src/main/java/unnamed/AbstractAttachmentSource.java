/*
 * Base for attachment bodies: subclasses supply openInputStream and writeTo, getInputStream
 * forwards to openInputStream, and setTransferEncoding keeps the encoding in a public field for
 * them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of an attachment, written out in its transfer encoding.
 */
public abstract class AbstractAttachmentSource implements Body {
    public String transferEncoding;

    @Override
    public void setTransferEncoding(String transferEncoding) {
        this.transferEncoding = transferEncoding;
    }

    public abstract InputStream openInputStream() throws TaskException;

    @Override
    public InputStream getInputStream() throws TaskException {
        return openInputStream();
    }

    public abstract void writeTo(OutputStream out) throws IOException, TaskException;
}
