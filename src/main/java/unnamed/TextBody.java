package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

/**
 * A <code>Body</code> that consists of a single text.
 */
public class TextBody implements Body {
    public static final byte[] EMPTY = new byte[0];
    public String text;
    /**
     * The name of the text character set encoding.
     */
    public String charset = "UTF-8";

    public String transferEncoding;
    public Integer height;
    public Integer width;

    /**
     * Sets the text of this <code>Body</code>.
     *
     * @param text
     *         The text of this <code>Body</code>.
     */
    public TextBody(String text) {
        this.text = text;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * Returns an <code>InputStream</code> with the text encoded in the
     * character set, or <code>null</code> if the encoding is not supported.
     *
     * @throws TaskException
     */
    @Override
    public InputStream getInputStream() throws TaskException {
        try {
            // A null text gives an empty stream rather than null.
            byte[] bytes = (text != null) ? text.getBytes(charset) : EMPTY;
            return new ByteArrayInputStream(bytes);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Returns the text of this <code>Body</code>.
     *
     * @return The text of this <code>Body</code>.
     */
    public String getText() {
        return text;
    }

    @Override
    public void setTransferEncoding(String encoding) {
        this.transferEncoding = encoding;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public final void writeQuotedPrintable(OutputStream out, byte[] data) throws IOException {
        OutputStream eos = CloseShieldOutputStream.wrap(out);
        try {
            // The second argument is false, so the data is encoded as text rather than as binary.
            QuotedPrintableOutputStream qos = new QuotedPrintableOutputStream(eos, false);
            try {
                qos.write(data);
            } finally {
                // qos is closed before eos so that its pending encoded bytes are flushed into eos
                // first.
                qos.close();
            }
        } finally {
            eos.close();
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, TaskException {
        // A null text writes nothing at all.
        if (text != null) {
            // An unsupported charset throws UnsupportedEncodingException here, an IOException.
            // getInputStream returns null for the same case.
            byte[] bytes = text.getBytes(charset);
            // Only "8bit", in any letter case, is written raw. Every other value, including null,
            // is quoted-printable encoded.
            if ("8bit".equalsIgnoreCase(transferEncoding)) {
                out.write(bytes);
            } else {
                writeQuotedPrintable(out, bytes);
            }
        }
    }
}
