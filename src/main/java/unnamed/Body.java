/*
 * Gives a message part's content three ways: as a stream to read, with a transfer encoding to set,
 * and written out encoded to a stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of a message or of one of its parts, written out in its transfer encoding.
 */
public interface Body {

    InputStream getInputStream() throws TaskException;

    /**
     * Sets the encoding that writeTo uses when it writes the content out.
     */
    void setTransferEncoding(String encoding) throws TaskException;

    void writeTo(OutputStream out) throws IOException, TaskException;
}
