package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of an attachment, written out in its transfer encoding.
 */
public abstract class AbstractAttachmentSource {
    public String transferEncoding;

    public void setTransferEncoding(String transferEncoding) {
        this.transferEncoding = transferEncoding;
    }

    public abstract InputStream openInputStream2() throws TaskException;

    public abstract void writeTo(OutputStream out) throws IOException, TaskException;
}
