/*
 * Wraps an input stream with a one-byte lookahead. peek reads one byte from the wrapped stream and
 * holds it in peekedByte, including -1 at end of stream, and repeated peeks return that same byte.
 * Each read first hands out the held byte and clears peeked before reading further.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class PeekableInputStream extends InputStream {

    public InputStream in;
    public boolean peeked = false;
    public int peekedByte;

    public PeekableInputStream(InputStream in) {
        this.in = in;
    }

    public int peek() throws IOException {
        if (!peeked) {
            peekedByte = in.read();
            peeked = true;
        }

        return peekedByte;
    }

    @Override
    public int read() throws IOException {
        if (!peeked) {
            return in.read();
        } else {
            peeked = false;
            return peekedByte;
        }
    }

    @Override
    public String toString() {
        return String.format("PeekableInputStream(in=%s, peeked=%b, peekedByte=%d)",
                             in.toString(), peeked, peekedByte);
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        if (!peeked) {
            return in.read(b, offset, length);
        }
        if (length == 0) {
            return 0;
        }

        if (peekedByte == -1) {
            peeked = false;
            return -1;
        }

        b[offset] = (byte) peekedByte;
        peeked = false;
        int result = in.read(b, offset + 1, length - 1);
        // When the wrapped stream has nothing after the peeked byte, the call still reports that
        // one copied byte. For example, a length of 4 with only the peeked byte left returns 1.
        if (result == -1) {
            return 1;
        }

        return result + 1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
